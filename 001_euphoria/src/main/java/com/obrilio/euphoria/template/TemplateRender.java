/*
 * Renders a template string, either against a model of named values or alone.
 */
package com.obrilio.euphoria.template;

import java.util.Map;

public interface TemplateRender {

    String render(String template, Map<String, Object> model);

    String render(String template);
}
