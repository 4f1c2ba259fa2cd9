/*
 * Turns the text already in a TextView into two tappable agreement links. The method finds each
 * bracketed title in the text, colours it blue and attaches a ClickableSpan that opens
 * WebViewActivity with a "title" and "url" extra. It then puts the spanned text back on the view
 * with LinkMovementMethod. The text must contain both titles.
 */
package cn.talreren.shop.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.talreren.shop.window.activity.WebViewActivity;

public class InitAgreementTvUtils {
    public static void initAgreementTv(TextView tv, Activity activity){

        //拿到传入的text（XML里边传入的）
        String text = tv.getText().toString();
        SpannableString stringBuilder = new SpannableString(text);

        int color1 = Color.parseColor("#ff67b3ff");
        // The end offset adds 6, the length of the bracketed title, so a title found at index 10
        // spans 10 to 16; if the title is absent, indexOf gives -1 and setSpan gets a negative
        // start.
        stringBuilder.setSpan(new ForegroundColorSpan(color1), text.indexOf("《隐私政策》"),text.indexOf("《隐私政策》")+6, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        stringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                    // The Activity passed in is captured by the span and used both as the Intent
                    // context and to start the page.
                    Intent i = new Intent(activity, WebViewActivity.class);
                    i.putExtra("title","《隐私政策》");
                    i.putExtra("url", "https://www.agreements.example/privacy");
                    activity.startActivity(i);


            }
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // super applies the default link drawing, and the next line then removes only its
                // underline.
                super.updateDrawState(ds);
                ds.setUnderlineText(false);//去下划线
            }
        }, text.indexOf("《隐私政策》"),text.indexOf("《隐私政策》")+6,Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        int color2 = Color.parseColor("#ff67b3ff");
        // Same colour and offset scheme as the first title; both spans are set on the same
        // SpannableString.
        stringBuilder.setSpan(new ForegroundColorSpan(color2), text.indexOf("《用户协议》"),text.indexOf("《用户协议》")+6, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        stringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                Intent i = new Intent(activity, WebViewActivity.class);
                i.putExtra("title","《用户协议》");
                i.putExtra("url", "https://www.agreements.example/privacy/service.html");
                activity.startActivity(i);


            }
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);//去下划线
            }
        }, text.indexOf("《用户协议》"),text.indexOf("《用户协议》")+6,Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        tv.setText(stringBuilder);
        // Without this movement method, touches on the TextView never reach the ClickableSpan
        // callbacks.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
