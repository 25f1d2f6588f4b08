package com.obvavo.ads.expand

import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.obvavo.ads.R
import com.obvavo.ads.SelfRenderAdContainer
import kotlin.random.Random

fun SelfRenderAdContainer.fillTitleStyle(){
    findViewById<TextView>(R.id.native_inters_title)?.apply {
        // Vertical gradient from y=0 to one text-size height; CLAMP repeats the last colour below
        // that, so each line of a multi-line title starts over at the top colour.
        val linearGradient = LinearGradient(0f, 0f, 0f, paint.textSize, intArrayOf(
            Color.parseColor("#F7FF88"), Color.parseColor("#FAFEA7"), Color.parseColor("#FFFFF5")
        ), null, Shader.TileMode.CLAMP)
        paint.shader = linearGradient
    }
}

fun SelfRenderAdContainer.fillDescStyle(){
    findViewById<TextView>(R.id.native_inters_desc).apply {
        val linearGradient = LinearGradient(0f, 0f, 0f, paint.textSize, intArrayOf(
            Color.parseColor("#FC3100"), Color.parseColor("#F0560C"), Color.parseColor("#D49055")
        ), null, Shader.TileMode.CLAMP)
        paint.shader = linearGradient
    }
}

fun SelfRenderAdContainer.exchangeCtaAndHintPosition(){
    // One coin flip drives both views, so close and hint always land on opposite sides (0.1 vs
    // 0.9), never the same side.
    val randomCloseBtnOnTheLeft = Random.nextBoolean()
    //1/10 和 9/10
    findViewById<View>(R.id.native_inters_close)?.apply {
        val lp = layoutParams
        if(lp is ConstraintLayout.LayoutParams){
            lp.horizontalBias = if(randomCloseBtnOnTheLeft) 0.1f else 0.9f
        }
        // Setting layoutParams back makes the view request a new layout so the changed bias is
        // applied.
        layoutParams = lp
    }

    findViewById<View>(R.id.native_inters_hint)?.apply {
        val lp = layoutParams
        if(lp is ConstraintLayout.LayoutParams){
            lp.horizontalBias = if(randomCloseBtnOnTheLeft) 0.9f else 0.1f
        }
        layoutParams = lp
    }
}
