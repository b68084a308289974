// Stand-in for the Instabug survey SDK's answer listener (obfuscated name c): told each time a question's answer changes.
package com.instabug.survey.ui.c;

import com.instabug.survey.models.b;

public interface c_2 {
    void b(b question);
}
