/*
 * Runs a three-tab bar where the first two tabs toggle a highlighted background and a half-turn of
 * their icon, and the third tab clears both. Each tap goes through onClick, which first sets the
 * backgrounds with refreshSelectBg, then moves the icons with loadImgAnimation, and finally passes
 * the tab number 1, 2 or 3 to the listener. The shared state is lastAnim, which records which icon
 * is currently turned, so the next tap can turn it back before another icon turns. Outside code
 * can call reset() to return the bar to its starting state.
 */
package com.briravia.ispritis.myview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briravia.ispritis.R;

public class WineListTopBar extends LinearLayout implements View.OnClickListener{

    RelativeLayout top1,top2,topMore;
    TextView top1Text,top2Text,topMoreText;
    ImageView top1Img,top2Img,topMoreImg;
    Animation clockWiseAnim,antiClockWiseAnim;

    private OnMyTopBarClickListener onMyTopBarClickListener;

    int lastAnim = 0;//最后一次动画标记;0为没有(原点),1为top1图标动画,2为top2图标动画

    public WineListTopBar(Context context) {
        super(context);
        init(context);
    }

    public WineListTopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WineListTopBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){

        // Inflated with no parent, so the layout root's own size attributes are dropped; the
        // explicit MATCH_PARENT params make it fill this bar instead.
        View view = LayoutInflater.from(context).inflate(R.layout.my_view_winelist_topbar,null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(view, params);

        top1 = (RelativeLayout) view.findViewById(R.id.topbar_1);
        top2 = (RelativeLayout) view.findViewById(R.id.topbar_2);
        topMore = (RelativeLayout) view.findViewById(R.id.topbar_more);

        top1.setOnClickListener(this);
        top2.setOnClickListener(this);
        topMore.setOnClickListener(this);

        top1Text = (TextView) view.findViewById(R.id.topbar_1_text);
        top2Text = (TextView) view.findViewById(R.id.topbar_2_text);
        topMoreText = (TextView) view.findViewById(R.id.topbar_more_text);

        top1Img = (ImageView) view.findViewById(R.id.topbar_1_img);
        top2Img = (ImageView) view.findViewById(R.id.topbar_2_img);
        topMoreImg = (ImageView) view.findViewById(R.id.topbar_more_img);

        // Both animations are loaded once and reused for every icon. Fill-after keeps an icon at
        // its end angle, so a turned icon stays turned until the opposite animation runs on it.
        clockWiseAnim = AnimationUtils.loadAnimation(context,R.anim.anim_rotate_180_clockwise);
        clockWiseAnim.setFillAfter(true);
        antiClockWiseAnim = AnimationUtils.loadAnimation(context,R.anim.anim_rotate_180_anticlockwise);
        antiClockWiseAnim.setFillAfter(true);

    }

    @Override
    public void onClick(View v) {
        // Order matters here: refreshSelectBg highlights the tab, and loadImgAnimation may then
        // undo that highlight through resetBg when the same tab is tapped twice.
        switch (v.getId()){
            case R.id.topbar_1:
                refreshSelectBg(1);
                loadImgAnimation(1);
                if(onMyTopBarClickListener!=null)
                    onMyTopBarClickListener.onTopBarClicked(1);
                break;
            case R.id.topbar_2:
                refreshSelectBg(2);
                loadImgAnimation(2);
                if(onMyTopBarClickListener!=null)
                    onMyTopBarClickListener.onTopBarClicked(2);
                break;
            case R.id.topbar_more:
                refreshSelectBg(3);
                loadImgAnimation(3);
                if(onMyTopBarClickListener!=null)
                    onMyTopBarClickListener.onTopBarClicked(3);
                break;
        }
    }

    /**
     * Tab 1 or 2 gets #999999 while the other gets #f8f8f8. Any other value, such as 3 for the
     * more tab, sets both to #f8f8f8.
     */
    private void refreshSelectBg(int tab){
        switch (tab){
            case 1:
                top1.setBackgroundColor(Color.parseColor("#999999"));
                top2.setBackgroundColor(Color.parseColor("#f8f8f8"));
                break;
            case 2:
                top1.setBackgroundColor(Color.parseColor("#f8f8f8"));
                top2.setBackgroundColor(Color.parseColor("#999999"));
                break;
            default:
                top1.setBackgroundColor(Color.parseColor("#f8f8f8"));
                top2.setBackgroundColor(Color.parseColor("#f8f8f8"));
                break;
        }
    }

    /**
     * Trace from lastAnim 0: tapping tab 1 turns top1Img anticlockwise and sets lastAnim to 1.
     * Tapping tab 1 again turns it back clockwise, sets 0 and clears the highlight. Tapping tab 2
     * while lastAnim is 1 turns top1Img back, then turns top2Img anticlockwise and sets 2.
     */
    private void loadImgAnimation(int tab){

        // Runs before the switch, so whichever icon was turned goes back first; the switch still
        // reads lastAnim as it was before this tap.
        loadImgBackAnimation();

        switch (tab){
            case 1:
                // A second tap on the same tab: loadImgBackAnimation already sent the icon back,
                // and restarting the same clockwise animation leaves it unturned. The bar then
                // ends with no tab selected.
                if(lastAnim==1){
                    top1Img.startAnimation(clockWiseAnim);
                    lastAnim = 0;
                    resetBg();
                }else{
                    top1Img.startAnimation(antiClockWiseAnim);
                    lastAnim =1;
                }
                break;
            case 2:
                if(lastAnim==2) {
                    lastAnim = 0;
                    top2Img.startAnimation(clockWiseAnim);
                    resetBg();
                }else{
                    lastAnim = 2;
                    top2Img.startAnimation(antiClockWiseAnim);
                }
                break;
            default:
                lastAnim = 0;
        }
    }

    /**
     * Turns back only the icon that lastAnim names, and does nothing for 0. It leaves lastAnim
     * unchanged, so callers must set it afterwards.
     */
    private void loadImgBackAnimation(){
        switch (lastAnim){
            case 1:
                top1Img.startAnimation(clockWiseAnim);
                break;
            case 2:
                top2Img.startAnimation(clockWiseAnim);
                break;
        }
    }

    public void setTop1Text(String text){
        top1Text.setText(text);
    }

    public void setTop2Text(String text){
        top2Text.setText(text);
    }

    public void setTopMoreText(String text){
        topMoreText.setText(text);
    }

    public void setOnMyTopBarClickListener(OnMyTopBarClickListener onMyTopBarClickListener){
        this.onMyTopBarClickListener = onMyTopBarClickListener;
    }

    public interface OnMyTopBarClickListener{
        void onTopBarClicked(int tabIndex);
    }

    private void resetBg(){
        top1.setBackgroundColor(Color.parseColor("#f8f8f8"));
        top2.setBackgroundColor(Color.parseColor("#f8f8f8"));
    }

    private void resetIcon(){
        loadImgBackAnimation();
        lastAnim = 0;
    }

    /**
     * Restores the starting state with no highlight, no turned icon and lastAnim 0; no listener
     * call is made.
     */
    public void reset(){
        resetBg();
        resetIcon();
    }
}
