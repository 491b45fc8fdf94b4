/*
 * Binds a list of class posts to rows showing the publisher, text, time, comment and like counts,
 * up to nine images and the latest two comments, and forwards taps to an optional
 * OnClazzClickListener. Rows read from a private copy of the owner's list that is refreshed only
 * in notifyDataSetChanged, so positions and counts follow that copy. The adapter never edits posts
 * itself: like, comment, delete, head and image taps go out with the row position and post id, and
 * a row tap opens the detail screen for a result routed to the owning fragment. For parents, the
 * like and comment buttons are disabled and taps on names in comments are ignored. Static helpers
 * convert between half-width and full-width characters and replace or strip some punctuation.
 */
package com.syrenor.stpmessenger.adapter.clazz;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrenor.stpmessenger.R;
import com.syrenor.stpmessenger.STPMApplication;
import com.syrenor.stpmessenger.activity.clazz.ClazzDetailActivity;
import com.syrenor.stpmessenger.bean.ClazzBean;
import com.syrenor.stpmessenger.bean.Discuss;
import com.syrenor.stpmessenger.bean.FaublousBean;
import com.syrenor.stpmessenger.constant.AccountRole;
import com.syrenor.stpmessenger.constant.PlatformCons;
import com.syrenor.stpmessenger.disklrucache.ImageFetcher;
import com.syrenor.stpmessenger.fragment.ClazzFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ClazzListViewAdapter extends BaseAdapter {

    /**
     * The owner's list and the copy of it taken when the adapter is notified: changes by the owner
     * show (and count) only after the adapter is notified.
     */
    private ArrayList<ClazzBean> source;
    private ArrayList<ClazzBean> datas;
    private Context context;
    private Fragment fragment;
    /**
     * Loaders for avatars and post images; while one is unset, getView skips loading those images.
     */
    private ImageFetcher headFetcher;
    private ImageFetcher imgFetcher;
    /**
     * Optional: every callback site checks it for null, so taps do nothing until setListener is
     * called.
     */
    private OnClazzClickListener listener;

    public ClazzListViewAdapter(ArrayList<ClazzBean> datas, Context context,
                                Fragment fragment) {
        super();
        this.source = datas;
        // Copied at construction so getCount matches the list as it was when the adapter was
        // built.
        this.datas = new ArrayList<ClazzBean>(datas);
        this.context = context;
        this.fragment = fragment;

    }

    public void setHeaderFetcher(ImageFetcher headFetcher) {
        this.headFetcher = headFetcher;
    }

    public void setImgFetcher(ImageFetcher imgFetcher) {
        this.imgFetcher = imgFetcher;
    }

    public void setListener(OnClazzClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        datas = new ArrayList<ClazzBean>(source);
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids do not follow a post across refreshes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates and looks up child views once per new row; later binds reuse the holder stored
        // in the view's tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.clazz_listview_item, null);
            holder = new ViewHolder();
            holder.rlay = (RelativeLayout) convertView.findViewById(R.id.rlay_clazz_item);
            holder.tv_name = (TextView) convertView
                    .findViewById(R.id.tv_cli_name);
            holder.tv_nameExtra = (TextView) convertView.findViewById(R.id.tv_cli_name_extra);
            holder.tv_content = (TextView) convertView
                    .findViewById(R.id.tv_cli_content);
            holder.tv_content.setLines(2);// 默认显示2行

            holder.tv_pinglun = (TextView) convertView
                    .findViewById(R.id.tv_cli_pinglun);
            holder.tv_zan = (TextView) convertView.findViewById(R.id.tv_cli_zan);

            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_cli_time);

            holder.tv_pinglun.setClickable(true);
            // LinkMovementMethod lets the ClickAble spans set in the comment text receive taps.
            holder.tv_pinglun.setMovementMethod(LinkMovementMethod.getInstance());
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_cli_time);
            holder.iv_head = (ImageView) convertView
                    .findViewById(R.id.iv_cli_head);

            holder.ivs[0] = (ImageView) convertView.findViewById(R.id.iv_cli_1);
            holder.ivs[1] = (ImageView) convertView.findViewById(R.id.iv_cli_2);
            holder.ivs[2] = (ImageView) convertView.findViewById(R.id.iv_cli_3);
            holder.ivs[3] = (ImageView) convertView.findViewById(R.id.iv_cli_4);
            holder.ivs[4] = (ImageView) convertView.findViewById(R.id.iv_cli_5);
            holder.ivs[5] = (ImageView) convertView.findViewById(R.id.iv_cli_6);
            holder.ivs[6] = (ImageView) convertView.findViewById(R.id.iv_cli_7);
            holder.ivs[7] = (ImageView) convertView.findViewById(R.id.iv_cli_8);
            holder.ivs[8] = (ImageView) convertView.findViewById(R.id.iv_cli_9);

            holder.btn_zan = (Button) convertView.findViewById(R.id.btn_cli_zan);
            holder.btn_pinglun = (Button) convertView.findViewById(R.id.btn_cli_pinglun);

            holder.btn_delete = (ImageButton) convertView.findViewById(R.id.btn_cli_delete);

            holder.v_line = convertView.findViewById(R.id.v_clazz_line);


            holder.tv_zan_ani = (TextView) convertView.findViewById(R.id.tv_clazz_zan_effect);

            // 家长没有删除权限
            if (STPMApplication.pInfo.getRole() == AccountRole.parent) {
                holder.btn_delete.setVisibility(View.GONE);
                holder.btn_pinglun.setEnabled(false);
                // 0xffffff has a zero alpha byte, so these disabled buttons get a transparent
                // background. This runs only when a row is inflated.
                holder.btn_pinglun.setBackgroundColor(0xffffff);
                holder.btn_zan.setEnabled(false);
                holder.btn_zan.setBackgroundColor(0xffffff);
            }

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every field is set again on each bind because a recycled view still holds the previous
        // row's values.
        holder.tv_name.setText(datas.get(position).getPublishName());
        holder.tv_nameExtra.setText("(" + datas.get(position).getPublishNameEx() + ")");
        holder.tv_content.setText(datas.get(position).getContent());
        holder.tv_time.setText(datas.get(position).getTimeFormat());
        holder.btn_pinglun.setText(String.valueOf(datas.get(position).getDissussCount()));
        holder.btn_zan.setText(String.valueOf(datas.get(position).getFabulousCount()));

        if (headFetcher != null) {
            headFetcher.loadImage(datas.get(position).getPublishImgWithPlatform(), holder.iv_head);
        }
        holder.iv_head.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Reads datas at tap time, so after a refresh the tap reports whatever post
                    // now sits at that position in the new copy.
                    listener.onHeadSculptureClick(datas.get(position));
                }
            }
        });

        // Shows at most nine images: the index stops at 8 even when a post carries more paths.
        // Each image view gets its own listener holding the row and image index.
        for (int i = 0; i < datas.get(position).getImgs().length && i <= 8; i++) {
            holder.ivs[i].setVisibility(View.VISIBLE);
            holder.ivs[i].setOnClickListener(new ImageClickListener(position, i));

            if (imgFetcher != null) {
                // The stored image path is appended to the site prefix from PlatformCons to form
                // the URL.
                imgFetcher.loadImage(PlatformCons.getDataBaseSiteNoGang() + datas.get(position).getImgs()[i], holder.ivs[i]);
            }
        }
        // Hides image slots left visible by earlier binds. For example, three images leave slots 0
        // to 2 visible and hide 3 to 8; with nine or more the loop does not run.
        for (int k = datas.get(position).getImgs().length; k < 9; k++) {
            holder.ivs[k].setVisibility(View.GONE);
        }

        // Delete, comment and like handlers are attached only for roles other than parent.
        if (STPMApplication.pInfo.getRole() != AccountRole.parent) {
            // 家长看不到
            holder.btn_delete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onDeteleBtnClick(position, datas.get(position).getClazzId());
                    }
                }
            });

            holder.btn_pinglun.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Passes "-1" as the reply number, where a tapped name in the comment text
                        // passes that person's number and name instead.
                        listener.onDisscussBtnClick(position, datas.get(position).getClazzId(), "-1", datas.get(position).getPublishName());
                    }
                }
            });
            // Final copy so the anonymous listeners can reach this row's holder.
            final ViewHolder holder1 = holder;
            holder.btn_zan.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Only the label is decided here: "-1" if the user already has a like on the
                    // post, "+1" otherwise. The listener is called when the animation ends, so the
                    // like itself is handled after the effect finishes.
                    if (amIZan(position)) {
                        holder1.tv_zan_ani.setText("-1");
                    } else {
                        holder1.tv_zan_ani.setText("+1");
                    }
                    holder1.tv_zan_ani.setVisibility(View.VISIBLE);
                    Animation ani = AnimationUtils.loadAnimation(context, R.anim.addzan);
                    ani.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            holder1.tv_zan_ani.setVisibility(View.GONE);
                            if (listener != null) {
                                listener.onFablousBtnClick(position, datas.get(position).getClazzId());
                            }

                        }
                    });
                    holder1.tv_zan_ani.startAnimation(ani);
                }
            });

        }


        // Delete is visible only on posts whose publisher number equals the signed-in user's,
        // whatever the role; a null publisher number hides it. This overrides the visibility set
        // when the row was inflated.
        if (datas.get(position).getPublishUserNo() != null && datas.get(position).getPublishUserNo()
                .equals(STPMApplication.pInfo.getUserNo())) {
            holder.btn_delete.setVisibility(View.VISIBLE);
        } else {
            holder.btn_delete.setVisibility(View.GONE);
        }
        // 可回复列表
        if (datas.get(position).getDiscusses() != null && datas.get(position).getDiscusses().size() > 0) {
            holder.tv_pinglun.setVisibility(View.VISIBLE);
            holder.tv_pinglun.setText(getClickSpan(position, datas.get(position).getDiscusses(), datas.get(position).getClazzId()));
        } else {

            holder.tv_pinglun.setVisibility(View.GONE);
        }
        // The like-names text is hidden on every bind, so the check below never finds both views
        // visible and the divider stays hidden.
        holder.tv_zan.setVisibility(View.GONE);

        if (holder.tv_pinglun.getVisibility() == View.VISIBLE && holder.tv_zan.getVisibility() == View.VISIBLE) {
            holder.v_line.setVisibility(View.VISIBLE);
        } else {
            holder.v_line.setVisibility(View.GONE);
        }
        // Clears any like effect label a recycled view was still showing.
        holder.tv_zan_ani.setVisibility(View.GONE);
        holder.rlay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ClazzDetailActivity.class);
                intent.putExtra("clazzid", datas.get(position).getClazzId());
                // Started through the fragment so the result returns to it under
                // ClazzFragment.REQUESTCODE_DETAIL; the post id travels in the "clazzid" extra.
                fragment.startActivityForResult(intent, ClazzFragment.REQUESTCODE_DETAIL);
            }
        });
        return convertView;
    }

    /**
     * 判断我是不是点赞了
     *
     * @param position
     * @return
     */
    private boolean amIZan(int position) {
        // True when any like entry's user number equals the signed-in user's; an empty like list
        // gives false.
        for (int i = 0; i < datas.get(position).getFabulous().size(); i++) {
            if (datas.get(position).getFabulous().get(i).getUserNo()
                    .equals(STPMApplication.pInfo.getUserNo())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The parameter datas shadows the field, so inside this method datas is the comment list, not
     * the posts.
     */
    private SpannableStringBuilder getClickSpan(int position, List<Discuss> datas, int clazzId) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        // Only the last two comments are rendered. With five comments len is 3, so indexes 3 and 4
        // are shown; with one comment len clamps from -1 to 0 and index 0 is shown.
        int len = datas.size() - 2;
        if (len < 0) {
            len = 0;
        }
        for (int i = len; i < datas.size(); i++) {
            int s = ssb.length();
            // Each line reads name, then 回复 and the replied-to name when there is one, then a
            // colon, the comment and a newline. Each name carries its own ClickAble with that
            // person's number and name.
            ssb.append(datas.get(i).getReplyName());
            int e = ssb.length();
            ssb.setSpan(new ClickAble(position, clazzId, datas.get(i).getReplyNo(), datas.get(i).getReplyName()),
                    s, e, 0);
            if (!TextUtils.isEmpty(datas.get(i).getByReplyName())) {
                ssb.append("回复");
                s = ssb.length();
                ssb.append(datas.get(i).getByReplyName());
                e = ssb.length();
                ssb.setSpan(new ClickAble(position, clazzId, datas.get(i).getByReplyNo(), datas.get(i).getByReplyName()),
                        s, e, 0);
            }

            ssb.append(":");
            ssb.append(datas.get(i).getReplyComment());
            ssb.append("\n");
        }
        return ssb;
    }

    /**
     * Builds a line of likers' names behind an icon: the single placeholder character is drawn as
     * the zan drawable, then each name follows in grey, with 、 after it.
     */
    private SpannableStringBuilder getFabulousSpan(int position, List<FaublousBean> faublous, int clazzId) {
        String zan = "p";

        ImageSpan imgSpan = new ImageSpan(context, R.drawable.zan);
        SpannableString spanStr = new SpannableString(zan);
        spanStr.setSpan(imgSpan, 0, zan.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder ssb = new SpannableStringBuilder(spanStr);

        for (int i = 0; i < faublous.size(); i++) {
            int s = ssb.length();
            ssb.append(faublous.get(i).getName());
            int e = ssb.length();
            ssb.append("、");
            ssb.setSpan(new ForegroundColorSpan(0xff718183), s, e, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // The builder always holds the placeholder, so this always deletes the last character: the
        // trailing 、 after the last name, or the placeholder itself when the list is empty, which
        // leaves an empty result.
        if (ssb.length() > 0) {
            ssb = ssb.delete(ssb.length() - 1, ssb.length());
        }
        return ssb;
    }

    private class ViewHolder {
        RelativeLayout rlay;
        TextView tv_name;
        TextView tv_nameExtra;
        TextView tv_content;
        TextView tv_pinglun;
        TextView tv_zan;
        TextView tv_zan_ani;
        TextView tv_time;
        View v_line;
        ImageView iv_head;
        /**
         * Nine slots, matching the nine image views looked up in getView.
         */
        ImageView[] ivs = new ImageView[9];
        Button btn_zan;
        Button btn_pinglun;
        ImageButton btn_delete;

    }

    /**
     * Created on each bind so each image remembers its row position and its index within the
     * post's images.
     */
    private class ImageClickListener implements View.OnClickListener {

        int position;
        int childPosition;

        public ImageClickListener(int position, int childPosition) {
            super();
            this.position = position;
            this.childPosition = childPosition;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onImgItemClick(position, childPosition);
            }

        }

    }


    /**
     * A tappable name inside the comment text. Tapping starts a reply aimed at that person, except
     * for parents, whose taps are ignored.
     */
    private class ClickAble extends ClickableSpan {

        private int position;
        private String replyNo;
        private String replyName;
        private int clazzId;

        public ClickAble(int position, int clazzId, String replyNo, String replyName) {
            super();
            this.position = position;
            this.clazzId = clazzId;
            this.replyNo = replyNo;
            this.replyName = replyName;
        }

        @Override
        public void onClick(View widget) {
            if (listener != null && STPMApplication.pInfo.getRole() != AccountRole.parent) {
                listener.onDisscussBtnClick(position, clazzId, replyNo, replyName);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Draws names in the same grey as liker names, with no underline or shadow.
            ds.setColor(0xff718183);
            ds.setUnderlineText(false);
            ds.clearShadowLayer();//关键代码,去掉字体的阴影区域
        }
    }

    /**
     * Receives taps from the rows. The adapter changes no data in response, so any change shows
     * only once the owner's list is updated and notifyDataSetChanged is called.
     */
    public interface OnClazzClickListener {
        public void onHeadSculptureClick(ClazzBean clazzBean);

        public void onImgItemClick(int position, int childPosition);

        public void onDeteleBtnClick(int position, int clazzId);

        public void onFablousBtnClick(int position, int clazzId);

        public void onDisscussBtnClick(int position, int clazzId, String replyNo, String replyName);

    }


    /**
     * Converts full-width characters to half-width: the ideographic space 12288 becomes a normal
     * space 32, and code points from 65281 to 65374 drop by 65248, so '！' 65281 becomes '!' 33.
     * Other characters pass through, and a null input throws on toCharArray.
     */
    public static String ToDBC(String input) {
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == 12288) {
                c[i] = (char) 32;
                continue;
            }
            if (c[i] > 65280 && c[i] < 65375)
                c[i] = (char) (c[i] - 65248);
        }
        return new String(c);
    }

    /**
     * 半角转换为全角
     *
     * @param halfStr
     * @return
     */
    public static final String half2Full(String halfStr) {
        // Null or empty input comes back unchanged.
        if (TextUtils.isEmpty(halfStr)) {
            return halfStr;
        }
        char[] c = halfStr.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == ' ') {
                c[i] = '\u3000'; // 半角的空格要转成全角的空格，否则无法正确转换
            } else if (c[i] > ' ' && c[i] < '\177') {
                // Shifts printable ASCII up into the full-width block. For example, 'A' 65 + 65248
                // = 65313, 'Ａ'. Control characters such as a newline stay as they are.
                c[i] = (char) (c[i] + 65248);
            }
        }
        return new String(c);

    }

    /**
     * 特殊字符的过滤
     *
     * @param str
     * @return
     */
    public static String stringFilter(String str) {
        // Swaps full-width 【】！： for their ASCII forms, removes 『 and 』, then trims. For example,
        // "【通知】：" becomes "[通知]:". A null str throws on the first replaceAll.
        String s = str.replaceAll("【", "[").replaceAll("】", "]").replaceAll("！", "!").replaceAll("：", ":");
        String regEx = "[『』]"; // 清除掉特殊字符
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(s);
        return m.replaceAll("").trim();
    }
}
