/*
 * Robolectric tests that drive MainFragment's quiz through its views and check what it shows and
 * which answer requests it sends. start launches the fragment and waits for the first stage title.
 * tap clicks an option and waits for a result dialog or a toast, and confirm presses that dialog's
 * positive button. passStage and questionType are set before start to choose the case being
 * tested.
 */
package com.ys.peaswalk

import android.content.DialogInterface
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.ys.peaswalk.component.MainFragment
import com.zm.gameproverb.view.GameSingleView
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class QuizTest : AppTestBase() {
    private lateinit var main: MainFragment
    private val title get() = text(R.id.tv_title)
    private val subTitle get() = text(R.id.tv_sub_title)
    private val game get() = main.requireView().findViewById<GameSingleView>(R.id.game_single_view)
    /**
     * Null until a DialogFragment tagged "kingdetail" has been added, so tap can poll it without
     * throwing.
     */
    private val dialog get() = (main.childFragmentManager.findFragmentByTag("kingdetail") as? DialogFragment)?.dialog as AlertDialog?
    private val answers get() = requests.filter { it.startsWith("/answer") }

    private fun text(id: Int) = main.requireView().findViewById<TextView>(id).text

    private fun start() {
        main = launch()
        idleUntil { title == "第1关" }
    }

    /**
     * Options start at child 1 because child 0 holds the question text, as the assertion on "q1"
     * shows; first throws if no option has that text.
     */
    private fun tap(option: String) {
        (1 until game.childCount).map { game.getChildAt(it) as TextView }.first { it.text == option }.performClick()
        idleUntil { dialog != null || ShadowToast.shownToastCount() > 0 }
    }

    private fun confirm() {
        dialog!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    private fun message() = dialog!!.findViewById<TextView>(android.R.id.message)!!.text

    @Test
    fun rightAnswerSentAndNextQuestionShown() {
        start()
        assertEquals("1/4", subTitle)
        assertEquals("q1", (game.getChildAt(0) as TextView).text)
        tap("right")
        assertEquals("恭喜回答正确", message())
        // A recorded request is its path, a space, then the form body, so one entry means exactly
        // one answer was sent.
        assertEquals(listOf("/answer id=11&answer=right&type=single"), answers)
        confirm()
        assertEquals("2/4", subTitle)
        assertEquals("q2", (game.getChildAt(0) as TextView).text)
    }

    @Test
    fun passedStageLoadsNext() {
        // Set before start, so the first right answer already completes stage 1.
        passStage = 1
        start()
        tap("right")
        assertEquals("恭喜通过第1关", message())
        confirm()
        idleUntil { title == "第2关" }
        assertEquals("1/4", subTitle)
    }

    @Test
    fun wrongOptionAndUnknownTypeSendNothing() {
        questionType = 0
        start()
        tap("wrong")
        assertEquals("很遗憾！答错了！", message())
        tap("right")
        // The dialog from the wrong answer is still showing, so tap's wait may end at once; idle
        // lets the toast appear before it is read.
        idle()
        assertEquals("未知类型", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf<String>(), answers)
    }
}
