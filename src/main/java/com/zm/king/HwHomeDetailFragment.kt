/*
 * Runs one game stage, one question at a time, in a routed fragment. On first visibility it binds
 * its views, starts the background audio, observes the barrier LiveData of the activity-scoped
 * GameViewModel and asks for a barrier of totalCount questions. Each barrier it receives resets
 * the position to 0 and shows the first question in GameSingleView. Answers reported by the view
 * go through checkAnswer to the view model. The result either ends the stage, with a dialog
 * followed by a new barrier load, or moves on to the next question once its dialog is confirmed.
 * Audio pauses, resumes and is released with the fragment lifecycle.
 */
package com.zm.king

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.facade.annotation.Route
import com.zm.common.BaseFragment
import com.zm.common.util.ToastUtils
import com.zm.common.util.Utils
import com.zm.gameproverb.data.Barrier
import com.zm.gameproverb.data.Question
import com.zm.gameproverb.ui.game.GameViewModel
import com.zm.gameproverb.utils.AudioPlayManager
import com.zm.gameproverb.view.GameSingleView
import core.proverb.game.listener.OnGameAnswerListener
import core.proverb.game.util.AnswerUtils
import utils.ResUtils

@Route(path = "/module_flavors/homedetail")
class HwHomeDetailFragment : BaseFragment() {
    private var titleView: AppCompatTextView? = null
    private var subTitleView: AppCompatTextView? = null
    private var gameView: GameSingleView? = null
    private var barrier: Barrier? = null
    /**
     * Index into barrier.questionList of the question on screen. setupBarrier resets it to 0, and
     * it goes up by one only when a correct-answer dialog is confirmed.
     */
    private var currentPosition = 0
    /**
     * Taken from the activity's ViewModelProvider, so fragments of the same activity share this
     * instance. Being lazy, it is first created when observeBarrier runs.
     */
    private val mViewModel by lazy { ViewModelProvider(requireActivity()).get(GameViewModel::class.java) }

    private val answerListener: OnGameAnswerListener = object : OnGameAnswerListener {
        override fun isAnimRunning(): Boolean {
            return false
        }

        // Every answer, right or wrong, goes to checkAnswer, since isAnswerRight is ignored here.
        // A null question throws at the !! operator.
        override fun onAnswer(position: Int, question: Question?, answerTime: String?, isAnswerRight: Boolean) {
            checkAnswer(question!!)
        }

        override fun onAnswerViewsReady(vararg views: View?) {

        }

        override fun onQuestionEnd(position: Int, question: Question?) {

        }

        override fun onQuestionStart(position: Int, question: Question?) {

        }

        // Only shows a dialog. currentPosition does not change, so the same question stays on
        // screen.
        override fun onAnswerWrong() {
            val detailDialogFragment = KingDetailDialogFragment()
            detailDialogFragment.setTitle("回答错误")
            detailDialogFragment.setContent("很遗憾！答错了！")
            detailDialogFragment.show(requireFragmentManager(), "kingdetail")
        }

        override fun onQuestionTip(question: Question?) {

        }

        override fun onCountChanged(types: Int) {

        }
    }


    /**
     * Number of questions requested per barrier, and the denominator of the subtitle. For example,
     * position 1 displays "2/4".
     */
    private var totalCount = 4
    /**
     * Stage number of the latest barrier, used in the title and in the stage-passed dialog.
     */
    private var stage = 1

    private fun checkAnswer(question: Question) {
        val type = question.questionType
        // A question type of 0 shows a toast and sends no request.
        if (type == 0) {
            ToastUtils.toast("未知类型")
            return
        }
        mViewModel.checkAnswer(question.id, AnswerUtils.getAnswer(question), AnswerUtils.getType(type)) {
            // 1 means the whole stage has been passed
            if (it.passStage == 1) {
                val detailDialogFragment = KingDetailDialogFragment()
                detailDialogFragment.setTitle("太厉害了")
                detailDialogFragment.setContent("恭喜通过第${stage}关")
                // Confirming loads a new barrier. Its emission reaches observeBarrier, which
                // resets the position and updates the title.
                detailDialogFragment.setOnConfirmListener {
                    loadBarrier()
                }
                detailDialogFragment.show(requireFragmentManager(), "kingdetail")
            } else {
                val detailDialogFragment = KingDetailDialogFragment()
                detailDialogFragment.setTitle("回答正确")
                detailDialogFragment.setContent("恭喜回答正确")
                detailDialogFragment.setOnConfirmListener {
                    // The position moves on only after the user confirms. For example, after the
                    // first correct answer currentPosition goes from 0 to 1 and the subtitle reads
                    // "2/4".
                    currentPosition++
                    subTitleView?.text = (currentPosition + 1).toString() + "/" + totalCount
                    showQuestion(currentPosition, barrier?.questionList!![currentPosition])
                }
                detailDialogFragment.show(requireFragmentManager(), "kingdetail")
            }
        }
    }

    private fun observeBarrier() {
        // The fragment is the lifecycle owner, so updates stop after the fragment is destroyed.
        mViewModel.getBarrierLiveData().observe(this, Observer {
            stage = it.stage
            setupBarrier(it)
            titleView?.text = "第" + stage + "关"
            // Runs after setupBarrier, so for a non-empty barrier the subtitle uses the reset
            // position and reads "1/totalCount".
            subTitleView?.text = (currentPosition + 1).toString() + "/" + totalCount
        })
    }

    private fun showQuestion(position: Int, question: Question) {
        gameView?.showQuestion(position, question)
    }

    private fun loadBarrier() {
        mViewModel.loadBarrier(totalCount)
    }

    private fun setupBarrier(newBarrier: Barrier) {
        // An empty barrier or question list is ignored, and the previous barrier and position stay
        // in place.
        if (!Utils.isEmpty(newBarrier) && !Utils.isEmpty(newBarrier.questionList)) {
            barrier = newBarrier
            currentPosition = 0
            newBarrier.questionList?.let { list ->
                if (currentPosition < list.size && currentPosition >= 0) {
                    val question = list[currentPosition]
                    showQuestion(currentPosition, question)

                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The layout is looked up by name at runtime through ResUtils rather than by an R
        // constant.
        return inflater.inflate(ResUtils.getLayoutRes(context, "fragment_king_home_detail"), container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the shared audio player that onFragmentFirstVisible initialised and started.
        AudioPlayManager.getInstance().release()
    }

    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        AudioPlayManager.getInstance().init(context)
        AudioPlayManager.getInstance().start()
        // The view lookups below depend on onCreateView having already inflated the layout.
        view?.findViewById<AppCompatImageView>(ResUtils.getIdRes(context, "iv_back"))?.setOnClickListener { v ->
            (v.context as? Activity)?.onBackPressed()
        }
        titleView = view?.findViewById<AppCompatTextView>(ResUtils.getIdRes(context, "tv_title"))
        subTitleView = view?.findViewById<AppCompatTextView>(ResUtils.getIdRes(context, "tv_sub_title"))
        gameView = view?.findViewById<GameSingleView>(ResUtils.getIdRes(context, "game_single_view"))
        gameView?.initView()
        gameView?.setOnGameAnswerListener(answerListener)
        // The observer is registered first, then the first barrier is requested.
        observeBarrier()
        loadBarrier()
    }

    override fun onPause() {
        super.onPause()
        AudioPlayManager.getInstance().pause()
    }

    override fun onResume() {
        super.onResume()
        AudioPlayManager.getInstance().resume()
    }
}
