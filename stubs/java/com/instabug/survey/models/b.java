// Stand-in for the Instabug survey SDK's question model (obfuscated name b): a question's title (b()) and the user's answer (e(), b(String)).
package com.instabug.survey.models;

import java.io.Serializable;

public class b implements Serializable {
    private final String title;
    private String answer;

    public b(String title) {
        this.title = title;
    }

    public String b() {
        return title;
    }

    public String e() {
        return answer;
    }

    public void b(String answer) {
        this.answer = answer;
    }
}
