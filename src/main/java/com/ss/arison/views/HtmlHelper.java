/*
 * Turns plain multi-line text into styled HTML text while keeping leading spaces and line breaks,
 * which HTML parsing would otherwise collapse.
 */
package com.ss.arison.views;

import android.text.Html;
import android.text.Spanned;

public class HtmlHelper {

    public static Spanned fromHtml(String text){
        String[] lines = text.split("\n");
        StringBuilder result = new StringBuilder();

        int count = 0;
        for (String line: lines){
            count++;

            // Only leading spaces become non-breaking entities, so "  ab" becomes
            // "&#160;&#160;ab". Inner spaces stay as they are, and a line made only of spaces
            // turns wholly into entities.
            if (line.startsWith(" ")) {
                int length = line.length();
                for (int i = 0; i < length; i++) {
                    if(line.charAt(i) != ' '){
                        result.append(line.substring(i));
                        break;
                    }

                    result.append("&#160;");
                }

            }else{
                result.append(line);
            }

            if(count < lines.length){
                result.append("\n");
            }
        }

        // Newlines become br tags, and any other markup in the text is still parsed as HTML.
        return Html.fromHtml(result.toString().replaceAll("\n", "<br/>"));
    }
}
