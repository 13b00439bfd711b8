/*
 * Retrofit endpoints for the game server: a stage's questions, answer checks and event reports,
 * all suspend calls resolved against the base URL.
 */
package core.proverb.game.api

import com.zm.gameproverb.data.AnswerResult
import com.zm.gameproverb.data.Barrier
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface ApiService {

    @GET("stage")
    suspend fun loadBarrier(@Query("count") count: Int): Barrier

    /**
     * Form-encoded, so the fields go in the request body rather than the URL.
     */
    @FormUrlEncoded
    @POST("answer")
    suspend fun checkAnswer(@Field("id") id: Int, @Field("answer") answer: String, @Field("type") type: String): AnswerResult

    @FormUrlEncoded
    @POST("report")
    suspend fun report(@Field("event") event: String, @Field("uid") uid: String)
}
