/*
 * JPA entity with a generated id and one text column.
 */
package com.obrilio.euphoria.jpa;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

@Entity
public class Note {
    @Id
    @GeneratedValue
    Long id;

    String text;
}
