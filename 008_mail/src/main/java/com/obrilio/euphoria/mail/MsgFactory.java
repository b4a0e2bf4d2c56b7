/*
 * Renders an HTML page describing a failed call: method, class and return type, a table of
 * parameter names, types and values, then the escaped stack trace. While doing so it keeps the
 * exception class-name text, which getException returns afterwards. Call getMsg first, and use a
 * new instance per message.
 */
package com.obrilio.euphoria.mail;

import com.google.common.base.Throwables;

import java.util.List;

public class MsgFactory{

    /**
     * Stays empty until getMsg runs, after which it holds the leading class-name part of the
     * escaped trace.
     */
    private String exception = "";

    public String getMsg(final Exception sendException,final String methodName, final String returnType,final String className,final List<String> parameterNameList,Object[] parametersValue,final List<String> parameterTypeList){
        String stackTraceAsString = Throwables.getStackTraceAsString(sendException);
        String html = "<!DOCTYPE html>";
        html += "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">";
        html += "<title>error page</title>";
        html += "</head><body>";
        html += "<div><div style=\"width:100%;hight:30%;float:left;\"><table align=\"left\" cellpadding=\"15\"><tr><td>method name</td><td>";
        html += ":  <font color=\"grey\">" + methodName + "</font>";
        html += "</td></tr><tr><td>class name</td><td>";
        html += ":  <font color=\"grey\">" + className + "</font>";
        html += "</td></tr><tr><td>return type</td><td>";
        html += ":  <font color=\"grey\">" + returnType + "</font>";
        html += "</td></tr></table></div><br> <br>";
        html += "<table align=\"left\" cellpadding=\"12\"><tr><td>parameter name</td>";
        // The type and value rows are written only inside this branch, and they read
        // parameterTypeList and parametersValue without null checks.
        if(parameterNameList != null
                && parameterNameList.size() != 0) {
            for (int i = 0; i < parameterNameList.size(); i++) {
                html += "<td><font color=\"grey\">" + parameterNameList.get(i) + "</font></td>";
            }
            html += "</tr><tr><td>parameter type</td>";
            for (int i = 0; i < parameterTypeList.size(); i++) {
                html += "<td><font color=\"grey\">" + parameterTypeList.get(i) + "</font></td>";
            }
            html += "</tr><tr><td>parameter value</td>";
            for (int i = 0; i < parametersValue.length; i++) {
                // Only the values are escaped. Names, types and the header fields are inserted
                // unchanged.
                html += "<td><font color=\"grey\">" + escapeHtml(String.valueOf(parametersValue[i])) + "</font></td>";
            }
            html += "</tr>";
        }
        html += "</table></div><br><br>";
        // A break after every ")" puts frames such as "at a.B.c(B.java:10)" on separate lines.
        String stackTrace = escapeHtml(stackTraceAsString).replaceAll("\\)", ")<br>");
        // The trace text starts with the class name followed by ": message" or a line break. For
        // java.io.IOException (19 characters), the first 19 characters become exception, and the
        // text after one skipped character becomes cause.
        int nameLength = sendException.getClass().getName().length();
        exception = stackTrace.substring(0, nameLength);
        String cause = stackTrace.substring(nameLength + 1);
        html += "<div style=\"float:left;width:100%\"> <br> error caused by : <font color=\"grey\">" + exception + " <br> <br>" + cause + "</font></div></div>";
        html += "</body></html>";
        return html;
    }

    public String getException(){
        return exception;
    }

    /**
     * Replaces &, <, >, double quote and apostrophe with entities so the text displays literally.
     * All other characters pass through unchanged.
     */
    private static String escapeHtml(final String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
