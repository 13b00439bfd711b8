/*
 * Game screen model: loads a stage of questions into LiveData and checks answers, each call made
 * through a new ApiServiceFactory inside viewModelScope.
 */
package com.zm.gameproverb.ui.game

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zm.common.util.ToastUtils
import com.zm.gameproverb.data.AnswerResult
import com.zm.gameproverb.data.Barrier
import com.zm.gameproverb.viewmodel.ApiServiceFactory
import kotlinx.coroutines.launch

class GameViewModel : ViewModel() {

    private val barrierLiveData = MutableLiveData<Barrier>()

    fun getBarrierLiveData(): LiveData<Barrier> = barrierLiveData

    fun loadBarrier(count: Int) = request {
        barrierLiveData.value = ApiServiceFactory().loadBarrier(count)
    }

    fun checkAnswer(id: Int, answer: String, type: String, result: (AnswerResult) -> Unit) = request {
        // result is called only when the request succeeds.
        result(ApiServiceFactory().checkAnswer(id, answer, type))
    }

    /** A failed call toasts and changes nothing. */
    private fun request(block: suspend () -> Unit) {
        // viewModelScope runs on the main thread, so setting barrierLiveData there is allowed, and
        // it cancels pending calls when the model is cleared.
        viewModelScope.launch {
            try {
                block()
            } catch (e: Exception) {
                ToastUtils.toast("网络异常，请稍后再试")
            }
        }
    }
}
