/*
 * Turns a question's answer into text, with null as empty, and maps type 1 to "single" and any
 * other type to "unknown".
 */
package core.proverb.game.util

import com.zm.gameproverb.data.Question

object AnswerUtils {

    fun getAnswer(question: Question) = question.userAnswer.orEmpty()

    fun getType(type: Int) = if (type == 1) "single" else "unknown"
}
