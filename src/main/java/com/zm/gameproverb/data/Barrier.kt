package com.zm.gameproverb.data

data class Barrier(val stage: Int = 0, val questionList: List<Question>? = null)

data class Question(
    val id: Int = 0,
    val questionType: Int = 0,
    val title: String = "",
    val options: List<String> = emptyList(),
    val rightAnswer: String = "",
    var userAnswer: String? = null,
)

/** passStage is 1 when the answer passed the whole stage. */
data class AnswerResult(val passStage: Int = 0)
