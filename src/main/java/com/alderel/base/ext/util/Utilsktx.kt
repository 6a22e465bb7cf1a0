/*
 * Extension helpers for Android code: error handling for flows, a once-per-second countdown built
 * on a flow, AndroidViewModel creation from a fragment or activity, LayoutParams chosen by parent
 * type, dp/sp conversion, and a click listener that drops repeat taps. The functions share no
 * state and can be called independently.
 */
package com.alderel.base.ext.util

import android.content.res.Resources
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModelProvider

import com.darket.dexun.wifi.llLLlILllIiIiIiIllIiIILIlIIIiiLIiIl

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach

fun <T> Flow<T>.catchError(bloc: (Throwable) -> Unit): Flow<T> = catch {
    bloc(it)
}

/**
 * Counts from total down to 0 inclusive, so total=3 ticks 3, 2, 1, 0 over about four seconds. The
 * returned Job cancels the countdown, and it runs in GlobalScope unless a scope is given.
 */
fun countDownCoroutines(
    total: Int,
    onTick: (time: Int) -> Unit,
    onFinish: () -> Unit,
    scope: CoroutineScope = GlobalScope
): Job = flow {
    for (i in total downTo 0) {
        emit(i)
        delay(1000)//延迟每次减少的时间
    }
}
    .flowOn(Dispatchers.Default)
    .onCompletion {
        // onCompletion fires on any termination, so onFinish also runs when the Job is cancelled.
        onFinish()
    }//结束调用
    .onEach {
        // Emission and delays run on Default because of the first flowOn; the second flowOn moves
        // onCompletion and onEach to Main, so both callbacks run on the main thread.
        onTick(it)//回调值
    }
    .flowOn(Dispatchers.Main)
    .launchIn(scope)

@Throws(Exception::class)
fun <T:AndroidViewModel> Fragment.createAndroidVM(name:Class<T>):T
{
    // Throws when the fragment has no activity, so call this only while it is attached.
    val factory=ViewModelProvider.AndroidViewModelFactory.getInstance((activity?:throw Exception(llLLlILllIiIiIiIllIiIILIlIIIiiLIiIl.iiliILlLlILlLIilLLLLiiilLILlIiIlillilii(byteArrayOf(), byteArrayOf()))).application)
    // Scoped to the fragment's own store, so repeat calls with the same class return one instance
    // that is not shared with the activity.
    return ViewModelProvider(viewModelStore, factory).get(name)
}

fun <T:AndroidViewModel> AppCompatActivity.createAndroidVM(name:Class<T>):T
{
    val factory=ViewModelProvider.AndroidViewModelFactory.getInstance(application)
    return ViewModelProvider(viewModelStore, factory).get(name)
}

/**
 * 用于根据 [View] 的父布局自适应生成 [ViewGroup.LayoutParams]
 */
fun View.generateLayoutParams(
    width: Int,
    height: Int,
    function: ((width: Int, height: Int) -> ViewGroup.LayoutParams)? = null
) : ViewGroup.LayoutParams?{
    // Specific layouts are tested before ViewGroup because they are its subclasses. The result is
    // null when there is no ViewGroup parent and no function.
    return when(parent){
        is LinearLayout -> LinearLayout.LayoutParams(width, height)
        is RelativeLayout -> RelativeLayout.LayoutParams(width, height)
        is FrameLayout -> FrameLayout.LayoutParams(width, height)
        is ConstraintLayout -> ConstraintLayout.LayoutParams(width, height)
        is ViewGroup -> ViewGroup.LayoutParams(width, height)
        else -> {
            function?.invoke(width, height)
        }
    }
}

val Float.dp : Float get() = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this, Resources.getSystem().displayMetrics)

val Float.sp : Float get() = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, this, Resources.getSystem().displayMetrics)

/**
 * Uses system display metrics, and toInt truncates: at density 1.5, 3.dp is 4.5, which becomes 4.
 */
val Int.dp : Int get() = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, toFloat(), Resources.getSystem().displayMetrics).toInt()

val Int.sp : Int get() = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, toFloat(), Resources.getSystem().displayMetrics).toInt()

suspend inline fun <T> Flow<T>.next(crossinline bloc: suspend (T) -> Unit) {
    catch {  }.collect {
        bloc(it)
    }
}

/**
 * 设置防抖点击监听
 */
fun View.setThrottleListener(delayMillis: Long = 1000L, onClick: () -> Unit){
    setOnClickListener(object : View.OnClickListener {
        override fun onClick(v: View?) {
            // 点击后暂时禁用，延迟后恢复
            isClickable = false
            onClick.invoke()
            postDelayed({ isClickable = true }, delayMillis)
        }
    })
}
