/*
 * Question view: showQuestion rebuilds the title and one button per option, and a tap is judged
 * against rightAnswer and reported to OnGameAnswerListener.
 */
package com.zm.gameproverb.view

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.zm.gameproverb.data.Question
import core.proverb.game.listener.OnGameAnswerListener

/** A single-choice question: its text, then one button per option. */
class GameSingleView(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private var listener: OnGameAnswerListener? = null

    /**
     * Call once after creating the view; LinearLayout is horizontal until then.
     */
    fun initView() {
        orientation = VERTICAL
    }

    fun setOnGameAnswerListener(listener: OnGameAnswerListener) {
        this.listener = listener
    }

    fun showQuestion(position: Int, question: Question) {
        // Cleared first so consecutive questions don't stack their buttons.
        removeAllViews()
        addView(TextView(context).apply { text = question.title; textSize = 20f })
        for (option in question.options) addView(Button(context).apply {
            text = option
            setOnClickListener { answer(position, question, option) }
        })
        listener?.onQuestionStart(position, question)
    }

    private fun answer(position: Int, question: Question, option: String) {
        // Taps are ignored when there is no listener or while an animation runs.
        val listener = listener ?: return
        if (listener.isAnimRunning()) return
        // With options wrong and right and rightAnswer right, tapping wrong calls onAnswerWrong
        // and leaves userAnswer untouched.
        if (option != question.rightAnswer) return listener.onAnswerWrong()
        question.userAnswer = option
        listener.onAnswer(position, question, null, true)
    }
}
