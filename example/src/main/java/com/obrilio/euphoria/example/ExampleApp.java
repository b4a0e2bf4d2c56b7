/*
 * Starts the example through Euphoria.run and keeps the main thread until it stops.
 */
package com.obrilio.euphoria.example;

import com.obrilio.euphoria.Euphoria;

public class ExampleApp {

    public static void main(String[] args) throws Exception {
        Euphoria.run(ExampleApp.class).waitForStop();
    }
}
