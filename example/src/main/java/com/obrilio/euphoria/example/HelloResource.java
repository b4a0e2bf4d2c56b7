/*
 * JAX-RS resource at /hello: GET returns a fixed greeting, and POST greets the name sent as the
 * body.
 */
package com.obrilio.euphoria.example;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;

@Path("/hello")
public class HelloResource {

    @GET
    public String hello() {
        return "Hello, Euphoria";
    }

    @POST
    public String hello(String name) {
        return "Hello, " + name;
    }
}
