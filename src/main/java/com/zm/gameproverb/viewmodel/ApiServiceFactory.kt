/*
 * Gives callers an ApiService built by the shared BaseTokenApi instance against the test host, and
 * can be called as a plain function.
 */
package com.zm.gameproverb.viewmodel

import com.zm.gameproverb.http.BaseTokenApi
import core.proverb.game.api.ApiService

object ApiServiceFactory : () -> ApiService {
    override fun invoke(): ApiService {
        return BaseTokenApi.getInstance().getApi(ApiService::class.java, "https://test-api.gamehost.example/")
    }
}
