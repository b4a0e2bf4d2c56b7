/*
 * Renders templates by handing the template and model to the TemplateFactory it was built with;
 * the one-argument form passes a null model.
 */
package com.obrilio.euphoria.template;

import java.util.Map;

import javax.enterprise.inject.Vetoed;

@Vetoed
public class TemplateRenderImpl implements TemplateRender {
    private TemplateFactory factory;

    public TemplateRenderImpl(TemplateFactory factory) {
        this.factory = factory;
    }

    @Override
    public String render(String template, Map<String, Object> model) {
        return factory.render(template, model);
    }

    @Override
    public String render(String template) {
        return factory.render(template, null);
    }

    public TemplateRenderImpl() {
    }
}
