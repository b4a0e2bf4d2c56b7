/*
 * Turns a template string and a model of named values into rendered text.
 */
package com.obrilio.euphoria.template;

import java.util.Map;

public interface TemplateFactory {

    String render(String template, Map<String, Object> model);
}
