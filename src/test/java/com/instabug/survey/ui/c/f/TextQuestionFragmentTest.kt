/*
 * Each test builds a b from a prompt and shows TextQuestionFragment in a bare FragmentActivity
 * through show. Every b handed back through the c_2 callback is recorded in answers, so a test can
 * check both what the fragment leaves on its b and what it reports.
 */
package com.instabug.survey.ui.c.f

import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.instabug.survey.R
import com.instabug.survey.models.b
import com.instabug.survey.ui.c.c_2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The survey's text question: shows the question, keeps what is typed, and answers nothing for blank input. */
@RunWith(RobolectricTestRunner::class)
class TextQuestionFragmentTest {

    /**
     * Holds the e() of each b passed to the callback, one entry per report.
     */
    private val answers = ArrayList<String?>()

    private fun show(question: b): TextQuestionFragment {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = TextQuestionFragment.newInstance(question, object : c_2 {
            override fun b(question: b) {
                answers.add(question.e())
            }
        })
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // Advances the main looper by 400 ms so that work posted within that time runs before the
        // tests read the view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        return fragment
    }

    @Test
    fun theQuestionIsShownAndWhatIsTypedIsStoredAndReported() {
        val question = b("What should we add?")
        val fragment = show(question)
        val view = fragment.requireView()
        assertEquals("What should we add?", view.findViewById<TextView>(R.id.instabug_text_view_question).text.toString())
        val answer = view.findViewById<EditText>(R.id.instabug_edit_text_answer)
        assertEquals("Enter your answer", answer.hint.toString())
        answer.setText("More stories")
        assertEquals("More stories", question.e())
        // Exactly one report is expected for the single setText.
        assertEquals(listOf<String?>("More stories"), answers)
        assertEquals("More stories", fragment.d())
        answer.setText("   ")
        // Whitespace-only text is expected to make d() give null, where non-blank text came back
        // as typed.
        assertNull(fragment.d())
    }

    @Test
    fun aSavedAnswerIsRestoredWithoutBeingReportedAgain() {
        val question = b("What should we add?")
        // The value is set before the fragment exists; the field is expected to show it while
        // answers stays empty.
        question.b("Podcasts")
        val fragment = show(question)
        assertEquals("Podcasts", fragment.requireView().findViewById<EditText>(R.id.instabug_edit_text_answer).text.toString())
        assertTrue(answers.isEmpty())
    }
}
