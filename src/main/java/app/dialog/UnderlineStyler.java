package app.dialog;

import android.content.Context;
import android.graphics.Paint;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public abstract class UnderlineStyler {

    //TextView 밑줄 함수
    public static void applyUnderlineStyle(Context context, TextView textView, int resourceId) {
        //텍스트 뷰 글자 색상 설정
        textView.setTextColor(ContextCompat.getColor(context, resourceId));
        //텍스트 뷰에 밑줄 서식 적용
        textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

}
