/*
 * JPA entity with a generated id and a name.
 */
package com.obrilio.euphoria.jta;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

@Entity
public class Item {
    @Id
    @GeneratedValue
    Long id;

    String name;
}
