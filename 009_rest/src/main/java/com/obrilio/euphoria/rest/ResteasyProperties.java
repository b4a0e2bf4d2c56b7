/*
 * Binds settings under the euphoria.resteasy prefix; CORS and HTTP caching flags both default to
 * true.
 */
package com.obrilio.euphoria.rest;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;

@Data
@ConfigurationProperties("euphoria.resteasy")
public class ResteasyProperties {

    private boolean cors = true;
    private boolean httpCache = true;
}
