/*
 * Hosts the app's main screen: a bottom RadioGroup whose tabs come from MainViewModel's menu, each
 * tab mapped to a child fragment obtained from KueRouter and shown or hidden inside flMain. When
 * the fragment first becomes visible it starts a chain of device steps: the phone-state
 * permission, then the battery-optimization request, whose activity result (request code 5) leads
 * to background-running handling and the wallpaper. Push routes arrive from the activity intent's
 * "push" extra and from sticky LiveEventBus events, and are dispatched through the "/main/service"
 * navigation service. Back presses either queue an exit dialog in the "main" dialog pool or need a
 * second press within 5 seconds to reach the home screen. mFragments and menuIds share one index
 * per tab, which is also the tab button's id and the value kept in lastIndex.
 */
package com.ys.peaswalk.component

import android.Manifest
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.MyApplication
import com.alibaba.android.arouter.facade.annotation.Route
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tencent.bugly.beta.Beta
import com.ys.peaswalk.R
import com.ys.peaswalk.databinding.FragmentMainBinding
import com.ys.peaswalk.viewmodule.MainViewModel
import com.zm.common.BaseActivity
import com.zm.common.BaseFragment
import com.zm.common.ImmersiveModeUtil
import com.zm.common.Kue
import com.zm.common.livedata.HotStartLiveData
import com.zm.common.livedata.OnActivityResultLiveData
import com.zm.common.router.KueRouter
import com.zm.common.util.DialogPool
import com.zm.common.util.DialogPoolManager
import com.zm.common.util.LogUtils
import com.zm.common.util.ZMThreadUtils
import com.zm.gameproverb.utils.AudioPlayManager
import com.zm.gameproverb.utils.DialogUtils
import component.BackDialog
import configs.APP_MAIN
import configs.Constants
import configs.getSp
import configs.pushJumpRouterByUrl
import datareport.ReportUtils
import device.DeviceSettingsHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import service.ITaskFragment
import service.OnBottomNavigationSelected
import java.util.concurrent.atomic.AtomicBoolean

@Route(path = "/app/index")
class MainFragment : BaseFragment() {

    private lateinit var mViewBinding: FragmentMainBinding

    /**
     * Scoped to the hosting activity, so anything else in that activity asking for MainViewModel
     * gets the same instance; lazy so requireActivity() is not called before the fragment is
     * attached.
     */
    private val viewModel: MainViewModel by lazy {
        ViewModelProvider(requireActivity())[MainViewModel::class.java]
    }

    /**
     * Index of the tab currently shown; -1 until the first tab is selected, which lets the first
     * check(0) pass the same-tab early return in setFragmentPosition.
     */
    private var lastIndex = -1

    private var mFragments: MutableList<Fragment> = mutableListOf()  //用于记录所有Fragment

    /**
     * Tab index to router path, filled in index order; mutableMapOf keeps insertion order, so the
     * n-th entry has key n, which switchFragment and getBottomNavigationFragment rely on when
     * pairing entry positions with mFragments.
     */
    private var menuIds: MutableMap<Int, String> = mutableMapOf()

    /**
     * Icon drawn above a tab's text, looked up by menu path; a path missing here gives a tab with
     * text only.
     */
    private val menuIcons = mapOf(
            "/module_game/index" to R.drawable.skin_code_10000_src,
            "/module_task/index" to R.drawable.skin_code_10002_src,
            "/module_task/page" to R.drawable.skin_code_10004_src,
            "/module_task/active" to R.drawable.skin_code_10004_src,
            "/module_mine/index" to R.drawable.skin_code_10005_src,
    )

    val TAG = "MainFragment"

    var name:String = ""

    /**
     * 请求电话状态权限
     * 请求电池优化
     */
    private var isPhoneStateDone = false
    /**
     * Reached once the phone-state step ends, whether the permission was granted, denied or
     * skipped; the activity result for BATTERY_REQUEST_CODE continues the chain in
     * onFragmentFirstVisible.
     */
    private fun batteryOptimizationsHandler() {
        activity?.let {
            DeviceSettingsHelper.requestIgnoreBatteryOptimizations(it, BATTERY_REQUEST_CODE)
        }

    }
    /**
     * 处理路由跳转
     */
    private fun delayRouterPush(){
        // Inside launch, this is the coroutine scope, hence the qualified fragment reference.
        GlobalScope.launch {
            routerPush(this@MainFragment)
        }
    }
    private var lastBackPressed: Long = 0

    /**
     * 是否展示退出的弹窗
     */
    private fun isShowDialog() :Boolean{
        // The key is per user, so each UID has its own suppression time. If nothing was stored,
        // the default 0 is in the past and the dialog shows; a stored time ahead of now hides it
        // until then.
        val onBackPressedTime = "onBackPress_" + Constants.UID
        val hiddenUntil = getSp(Kue.kue).getLong(onBackPressedTime, 0)
        return hiddenUntil < System.currentTimeMillis()
    }

    /**
     * 最后一步操作
     */
    private fun onPermissionRequested() {
        LogUtils.tag(TAG).i("权限请求 流程结束 设置widget 设置壁纸")
        setWallPaper()
    }

    //拦截返回 退出dialog
    override fun onBackPressed(): Boolean {
        // While the dialog is not suppressed, every back press only queues it and is consumed; the
        // double-press exit below is reached only during the suppression window.
        if (isShowDialog()) {
            showDialog()
            return true
        }

        // Example: a press at 10,000 ms sets lastBackPressed; one at 13,000 ms (3,000 ms later)
        // goes home, while one at 16,000 ms shows the toast again and restarts the window.
        // Starting from 0, the first press always gets the toast.
        if (System.currentTimeMillis() - lastBackPressed < 5000) {
            super.onBackPressed()
            //返回桌面  
            val intent = Intent(Intent.ACTION_MAIN)
            intent.addCategory(Intent.CATEGORY_HOME)
            startActivity(intent)
        } else {
            val toast: Toast = Toast.makeText(context, "再按一次退出程序", Toast.LENGTH_SHORT)
            toast.setGravity(Gravity.BOTTOM, 0, 300)
            toast.show()
            lastBackPressed = System.currentTimeMillis()
        }
        // Both branches return true, so the press is always reported as handled.
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Queued on the main thread, so it runs after onCreate returns; the activity check covers
        // the fragment having been detached by then.
        GlobalScope.launch(Dispatchers.Main) {
            activity?.let {
                ImmersiveModeUtil.quitFullScreen(requireActivity())
                ImmersiveModeUtil.setStatusBarTransparent(requireActivity())
                ImmersiveModeUtil.setStatusBarDarkMode(requireActivity(), true)
            }
        }

        // Push handling is registered at creation rather than at first visibility.
        pushGO()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mViewBinding = FragmentMainBinding.inflate(inflater, container, false)
        return mViewBinding.root
    }

    private var qidChanged = AtomicBoolean(false)
    override fun onDestroy() {
        super.onDestroy()
        // Releases the pool that showDialog fills under the same "main" key.
        DialogPoolManager.destroy("main")
    }

    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        DeviceSettingsHelper.startWithDelay(500)
        Beta.checkUpgrade(false, false)

        // Sticky, so a qid change posted before this observer existed is still delivered; it only
        // sets qidChanged.
        LiveEventBus.get("key_myapplication_qid_change", Boolean::class.javaPrimitiveType).observeSticky(this, {
            LogUtils.tag("qidChange").i("MainFragment qid changed  OperateManager.loadConfig()")
            qidChanged.set(true)
        })
        //申请权限
        requestDevicePermission()
        LogUtils.tag("MainFragment").i("dialog sort : 用户协议已展示过，请求广告权限，定位权限，设置壁纸")

        // The delayed route push and the online report run only in the main process; the route
        // push starts 3,000 ms later on a sub-thread.
        if (MyApplication.isMainProcess()) {
            ZMThreadUtils.runDelayInSubThread(3000) {
                firstVisibleTask()
            }
            ReportUtils.reportOnline()
        }
        activity?.let {
            // Repeats the status-bar setup from onCreate and paints the window background.
            BaseActivity.activity.window.decorView.background = ColorDrawable(ContextCompat.getColor(requireActivity(), R.color.light_white))
            ImmersiveModeUtil.quitFullScreen(requireActivity())
            ImmersiveModeUtil.setStatusBarTransparent(requireActivity())
            ImmersiveModeUtil.setStatusBarDarkMode(requireActivity(), true)
        }
        viewModel.menuLiveData().observe(this, ViewModelObserver(this))
        viewModel.loadMenu()
        viewModel.stateLiveData().observe(this,ViewModelStateObserver())
        OnActivityResultLiveData.observe(this, Observer {
            //it 启动Activity传过来的对象
            //it.resultCode 启动Activity放回的结果码
            LogUtils.debug("BatteryTag", "onActivityResult requestCode=${it.requestCode},resultCode=${it.resultCode}")
            // Only the battery-optimization request continues the chain: background-running
            // handling, then the wallpaper via onPermissionRequested.
            if (it.requestCode == BATTERY_REQUEST_CODE) {
                activity?.let { ctx ->
                    DeviceSettingsHelper.handleBackgroundRunning(ctx)
                }
                onPermissionRequested()
            }
        })
        // Each hot start runs the background-running handling again, without repeating the
        // wallpaper step.
        HotStartLiveData.observe(this, Observer {
            LogUtils.debug("BatteryTag", "热启 去执行后台运行弹窗相关逻辑 isBatteryPopShow=${isBatteryPopShow}")
            activity?.let { ctx ->
                DeviceSettingsHelper.handleBackgroundRunning(ctx)
            }
        })
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Forwards the hidden state to the tab currently shown; skipped while no tab has been
        // selected.
        if (mFragments.size > lastIndex && lastIndex != -1) {
            mFragments[lastIndex].onHiddenChanged(hidden)
        }
    }
    private val mPhoneStateRequestCode = 199
    private fun requestDevicePermission() {
        // Already granted means no request: the flow goes straight to the battery step.
        if (ContextCompat.checkSelfPermission(BaseActivity.activity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            isPhoneStateDone = true
            batteryOptimizationsHandler()
        } else {
            // Phone-state permission is asked again only after PERMISSION_TIME_INTERVAL has passed
            // since the last request. Inside that window the flow skips straight to the battery
            // step.
            if (System.currentTimeMillis() - Constants.PERMISSION_PHONE_STATE_TIME > Constants.PERMISSION_TIME_INTERVAL) {
                LogUtils.tag("Tag151").d("超过时间请求存储权限")
                // The time is recorded before requesting, so a denial still starts a new waiting
                // window.
                Constants.PERMISSION_PHONE_STATE_TIME = System.currentTimeMillis()
                showAgreeTopHintDialog()
                // tvMsg comes from the hint dialog's view; if the dialog already existed, the view
                // from its first inflation is reused.
                tvMsg?.text = getString(R.string.msg_phonestate)
                requestPermissions(arrayOf(Manifest.permission.READ_PHONE_STATE), mPhoneStateRequestCode)
            }
            else{
                isPhoneStateDone = true
                batteryOptimizationsHandler()
            }

        }
    }
    private var topHintDialog: Dialog? = null
    private var tvMsg: AppCompatTextView? = null
    private fun showAgreeTopHintDialog() {
        // At most one hint dialog is created per fragment; later calls keep the existing dialog
        // and its tvMsg.
        if (topHintDialog != null) return
        val hintView = View.inflate(activity, R.layout.dialog_agreement_hint, null)
        tvMsg = hintView.findViewById(R.id.tvMsg)
        topHintDialog = DialogUtils.createDialog(activity, hintView)
    }
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Granted or denied is handled alike: the hint is dismissed and the battery step follows.
        if (requestCode == mPhoneStateRequestCode) {
            DeviceSettingsHelper.onPhoneStatePermissionResult()
            topHintDialog?.dismiss()
            isPhoneStateDone = true
            batteryOptimizationsHandler()
        }

    }
    private var isBatteryPopShow = true
    private val BATTERY_REQUEST_CODE = 5
    /**
     * 预加载Fragment
     */
    @SuppressLint("Commit")
    internal fun preLoadFragment(position: Int) {
        // When the fragment is not added, a removal is committed in its own transaction, then this
        // transaction adds it to flMain; commitAllowingStateLoss lets the add go through even
        // after state was saved.
        val transaction = childFragmentManager.beginTransaction()
        val fragment = mFragments[position]
        if (!fragment.isAdded) {
            LogUtils.e("TaskFragment", "preLoadFragment")
            // 提交事务
            childFragmentManager.beginTransaction().remove(fragment).commit()
            // 添加其他几个fragment
            transaction.add(mViewBinding.flMain.id, fragment)
        }
        transaction.commitAllowingStateLoss()
    }

    @SuppressLint("Commit")
    internal fun setFragmentPosition(position: Int) {
        try {
            // Reselecting the shown tab does nothing, so the audio stop and task refresh happen
            // only on a real change.
            if (lastIndex == position) return
            AudioPlayManager.getInstance().stop()

            val transaction = childFragmentManager.beginTransaction()

            //add，hide，show
            val fragment = mFragments[position] //目标fragment
            val hideFragment = if (lastIndex < 0) null else mFragments[lastIndex] //被隐藏的fragment

            // Every other added tab is hidden, not only the previous one, so tabs left visible by
            // preLoadFragment are hidden on the first selection.
            mFragments.filter { it != fragment && it.isAdded }.forEach {
                transaction.hide(it)
            }
            // Updated before the commit, so onHiddenChanged and the next call already see the new
            // tab.
            lastIndex = position

            hideFragment?.let { transaction.hide(it) } //当前fragment不为空，隐藏当前fragment

            if (!fragment.isAdded) {
                // 提交事务
                childFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()

                //添加目标fragment
                transaction.add(mViewBinding.flMain.id, fragment)
            }
            transaction.show(fragment)      //显示目标fragment
            transaction.commitAllowingStateLoss()

            //待改进
            val path = menuIds[position]
            // Only task tabs are refreshed on each switch, through their ITaskFragment interface.
            if (path != null && (path.startsWith("/module_task/index") || path.startsWith("/module_task/active"))) {
                (fragment as ITaskFragment).refresh()
            }
        } catch (e: IndexOutOfBoundsException) {
            Log.e(TAG, e.toString())
        }
    }

    private fun setWallPaper() {
        DeviceSettingsHelper.setWallpaper(requireContext())
    }

    /**
     * 展示弹窗
     */
    private fun showDialog() {
        val backDialog = BackDialog.create()
        backDialog.isCancelable = false
        // Handed to the "main" pool with tag "back" and priority 1 instead of being shown
        // directly; not cancelable, so back or an outside touch cannot dismiss it.
        DialogPoolManager.create("main").put(DialogPool.PriorityDialog(backDialog, "back", childFragmentManager, 1))
    }

    internal fun switchFragment(path: String) :Fragment? {
        if (mFragments.isEmpty()) return null

        var fragment = mFragments[0]
        // Scans every entry without stopping, so if a path occurs twice the last match wins; with
        // no match the first tab's fragment is returned and no tab is checked. Example: menu
        // [game, task, mine] and the task path gives index 1. Checking the button fires the
        // RadioGroup listener, which switches the shown child fragment.
        menuIds.entries.forEachIndexed { index, entry ->

            if (entry.value == path) {
                // Brings the main fragment forward first when another route is on top.
                if (KueRouter.currentFragment != this) KueRouter.forward(APP_MAIN)
                mViewBinding.bottomNavigation.check(index)
                fragment = mFragments[index]

            }
        }
        return fragment
    }

    fun pushGO(){
        GlobalScope.launch(Dispatchers.Main){
            // The launching intent's "push" extra is handled once: after dispatch it is removed
            // and the intent key fields reset.
            val oldRoute:String? = activity?.intent?.getStringExtra("push")
            LogUtils.tag("KueRouter").d("main PUSHGO = $oldRoute")
            if(oldRoute!=null && oldRoute.isNotEmpty()){
                if(KueRouter.currentFragment != this@MainFragment){
                    router.forward(APP_MAIN)
                }
                (KueRouter.service("/main/service") as? OnBottomNavigationSelected)?.pushJumpRouterByUrl(oldRoute)
                activity?.intent?.removeExtra("push")
                Constants.intentKey = "none"
                Constants.intentValue = ""
            }
            // Login observation starts 1,000 ms after creation; being sticky, it still receives
            // the last login value posted earlier.
            delay(1000)
            LiveEventBus.get("login", Boolean::class.javaPrimitiveType).observeSticky(this@MainFragment, Observer  {
                // A null or empty route from the login change means no navigation.
                val newRoute = LoginObserver().onChangeAction(it)
                LogUtils.tag("KueRouter").d("oldRoute login new = $newRoute  it= $it")
                if(!newRoute.isNullOrEmpty()){
                    (KueRouter.service("/main/service") as? OnBottomNavigationSelected)?.pushJumpRouterByUrl(newRoute)
                    LogUtils.tag("KueRouteR").d("onResume   pushJumpRouterByUrl(route = $newRoute")
                    Constants.intentKey = "none"
                    Constants.intentValue = ""
                }
            })
        }

        // Registered at once, unlike the login observer, so a sticky PUSHGO intent is delivered as
        // soon as the fragment's lifecycle allows.
        LiveEventBus.get("PUSHGO", Intent::class.java).observeSticky(this@MainFragment, Observer  {
            val route = it.getStringExtra("push")
            LogUtils.tag("startTrack").d("MainFragment observeSticky SP.PUSHGO = $route")
            if (route != null && route.isNotEmpty() ) {
                (KueRouter.service("/main/service") as? OnBottomNavigationSelected)?.pushJumpRouterByUrl(route)
                activity?.intent?.removeExtra("push")
                Constants.intentKey = "none"
                Constants.intentValue = ""
            }
        })
    }

    internal fun getBottomNavigationFragment(path: String) :Fragment? {
        if (mFragments.isEmpty()) return null

        var fragment = mFragments[0]
        // Unlike switchFragment, this stops at the first match and leaves the checked tab
        // unchanged; an unknown path returns the first tab's fragment.
        for ((index, entry) in menuIds.entries.withIndex()) {
            if (entry.value == path) {
                fragment = mFragments[index]
                break
            }
        }
        return fragment
    }

    private fun firstVisibleTask() {
        delayRouterPush()
    }

    /** Builds one fragment and one bottom tab per menu item, then selects the first tab. */
    class ViewModelObserver(private val fragment: MainFragment) : Observer<List<MainViewModel.Menu>> {
        /**
         * Each item's list index becomes the button id, the mFragments index and the menuIds key,
         * so the checkedId passed to setFragmentPosition is the tab index. Example: menus [A, B]
         * give buttons 0 and 1, both fragments added, then check(0) shows A.
         */
        override fun onChanged(menus: List<MainViewModel.Menu>) {
            val navigation = fragment.mViewBinding.bottomNavigation
            menus.forEachIndexed { index, menu ->
                fragment.mFragments.add(KueRouter.fragment(menu.path))
                fragment.menuIds[index] = menu.path
                val button = RadioButton(fragment.context).apply {
                    id = index
                    text = menu.title
                    gravity = Gravity.CENTER
                    buttonDrawable = null
                    setTextColor(ContextCompat.getColorStateList(context, R.color.tab_text))
                    fragment.menuIcons[menu.path]?.let { setCompoundDrawablesWithIntrinsicBounds(0, it, 0, 0) }
                }
                // Width 0 with weight 1 gives every tab an equal share of the bar.
                navigation.addView(button, RadioGroup.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
                fragment.preLoadFragment(index)
                // Added now, so that selecting a tab finds it added and hides the others.
                fragment.childFragmentManager.executePendingTransactions()
            }
            // The listener is set after all buttons exist, so building the bar switches no tabs;
            // check(0) then selects the first tab through it, and an empty menu leaves nothing
            // selected.
            navigation.setOnCheckedChangeListener { _, checkedId -> fragment.setFragmentPosition(checkedId) }
            if (menus.isNotEmpty()) navigation.check(0)
        }
    }

    inner class ViewModelStateObserver : Observer<Boolean> {
        override fun onChanged(empty: Boolean) {
            // A true value shows a short failure toast; false does nothing.
            if (empty) Toast.makeText(context, "菜单加载失败", Toast.LENGTH_SHORT).show()
        }
    }
}
