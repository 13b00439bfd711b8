/*
 * Callbacks from a question view to its game; GameSingleView uses isAnimRunning, onAnswerWrong,
 * onAnswer and onQuestionStart.
 */
package core.proverb.game.listener

import android.view.View
import com.zm.gameproverb.data.Question

interface OnGameAnswerListener {
    /**
     * True makes GameSingleView ignore taps.
     */
    fun isAnimRunning(): Boolean
    fun onAnswer(position: Int, question: Question?, answerTime: String?, isAnswerRight: Boolean)
    fun onAnswerViewsReady(vararg views: View?)
    fun onQuestionEnd(position: Int, question: Question?)
    fun onQuestionStart(position: Int, question: Question?)
    fun onAnswerWrong()
    fun onQuestionTip(question: Question?)
    fun onCountChanged(types: Int)
}
