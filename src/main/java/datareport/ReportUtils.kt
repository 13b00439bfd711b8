/*
 * Sends an online event with the install's UID in GlobalScope, outside any lifecycle, and logs
 * failures instead of throwing.
 */
package datareport

import com.zm.common.util.LogUtils
import com.zm.gameproverb.viewmodel.ApiServiceFactory
import configs.Constants
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object ReportUtils {

    fun reportOnline() {
        GlobalScope.launch {
            runCatching { ApiServiceFactory().report("online", Constants.UID) }.onFailure { LogUtils.e("ReportUtils", "$it") }
        }
    }
}
