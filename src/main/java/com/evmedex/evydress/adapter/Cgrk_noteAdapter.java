/*
 * Binds a list of Wareinm goods records to rows built from item_cgrk_note. The caller's list is
 * kept by reference and read by position in getCount, getItem and getView, so the caller changes
 * it and then notifies the adapter. getView reuses recycled rows through a ViewHolder kept in the
 * view tag, fills the text fields with formatted values and loads a thumbnail through Glide. Taps
 * on the picture, the delete button and the front area go to an optional OnSlideClickListener.
 */
package com.evmedex.evydress.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evmedex.evydress.R;
import com.evmedex.evydress.model.Constant;
import com.evmedex.evydress.model.Wareinm;
import com.evmedex.tools.ToolUtil;

import java.util.ArrayList;

public class Cgrk_noteAdapter extends BaseAdapter {

    private LayoutInflater mInflater;//得到一个LayoutInfalter对象用来导入布局
    private OnSlideClickListener mListener;

    private ArrayList<Wareinm> datasetList; //商品列表
    /**
     * Holder of the row being bound; getView reassigns it on every call, so it only points at the
     * current row while binding.
     */
    private ViewHolder mHolder;
    private Context context;

    public Cgrk_noteAdapter(Context context, ArrayList<Wareinm> datasetlst) {
        this.mInflater = LayoutInflater.from(context);
        this.datasetList = datasetlst;  //商品列表
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so the widget asks for no views.
        return datasetList == null ? 0 : datasetList.size();
    }

    @Override
    public Object getItem(int position) {
        return datasetList == null ? null : datasetList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setOnSlideClickListener (OnSlideClickListener listener){
        mListener = listener;
    }

    /**
     * Each callback gets the row's position in the list and the row's root view, not the tapped
     * child.
     */
    public interface OnSlideClickListener {
        void onItemClick(int position, View view);  //点击item
        void onDeleteClick(int position, View view);  //点击删除
        void onImageClick(int position, View view);  //点击 商品图标
    }


    @Override
    public View getView(int position, View view, ViewGroup viewGroup) { // position对应的是该item,在集合中的位置
        System.out.println(">>>>> getView 0000 position="+ position);


        // With no recycled row, the layout is inflated and its children cached in a ViewHolder
        // stored as the tag; a recycled row just reads the tag back, skipping the findViewById
        // lookups.
        if (view == null) {
            System.out.println(">>>>> getView 1111");
            view = this.mInflater.inflate(R.layout.item_cgrk_note, null);
            mHolder = new ViewHolder();

            mHolder.textWareno = (TextView) view.findViewById(R.id.text_wareno);
            mHolder.textWarename = (TextView) view.findViewById(R.id.text_warename);
            mHolder.textUnits = (TextView) view.findViewById(R.id.text_units );
            mHolder.textColorname = (TextView) view.findViewById(R.id.text_colorname);
            mHolder.textAmount = (TextView) view.findViewById(R.id.text_amount);
            mHolder.textCurr = (TextView) view.findViewById(R.id.text_curr );
            mHolder.textPrice = (TextView) view.findViewById(R.id.text_price);
            mHolder.textPrice0 = (TextView) view.findViewById(R.id.text_price0);
            mHolder.textDiscount = (TextView) view.findViewById(R.id.text_discount );
            mHolder.imageWare = (ImageView) view.findViewById(R.id.image_ware);
            mHolder.front = view.findViewById(R.id.ll_front);
            mHolder.buttonDelete = (Button) view.findViewById(R.id.button_del);

            view.setTag(mHolder);

        } else {
            mHolder = (ViewHolder) view.getTag();
        }

        final Wareinm note = this.datasetList.get(position);
        mHolder.textWareno.setText(note.getWareno());
        mHolder.textWarename.setText(note.getWarename());
        mHolder.textUnits.setText(note.getUnits());
        mHolder.textColorname.setText(note.getColorname());
        // Amount goes through a number-string formatter, while the money fields are shown with 2
        // decimal places; getAmount must be non-null for toString.
        mHolder.textAmount.setText(ToolUtil.formatNumstr(note.getAmount().toString()) );
        mHolder.textCurr.setText(ToolUtil.formatDecimal(note.getCurr(), 2));
        mHolder.textPrice.setText(ToolUtil.formatDecimal(note.getPrice(), 2));
        mHolder.textPrice0.setText(ToolUtil.formatDecimal(note.getPrice0(), 2));
        mHolder.textDiscount.setText(ToolUtil.formatDecimal(note.getDiscount(), 2));

        String imagename = note.getImagename();
        mHolder.imageWare.setTag(null);
        if (!ToolUtil.isNull(imagename)) {
            // The URL is the file host, the stored name and a query asking the server for a 100 by
            // 100 filled thumbnail, e.g. a.jpg becomes host +
            // a.jpg?x-oss-process=image/resize,m_fill,h_100,w_100.
            String uri = Constant.ALIOSS_FILE_HOST + imagename + "?x-oss-process=image/resize,m_fill,h_100,w_100";
             // 设置图片请求参数, 占位图，加载错误图
            RequestOptions options = new RequestOptions()
                                        .placeholder(R.drawable.pict_defa_ware)
                                        .fallback(R.drawable.pict_defa_ware)
                                        .error(R.drawable.pict_defa_ware);
            // The default ware picture shows while loading, when the model is null and when
            // loading fails.
            Glide.with(context)
                    .load(uri)
                    .apply(options)
                    .into(mHolder.imageWare);
        } else {
            //没有图片的设置默认图片
            Glide.with(context).clear(mHolder.imageWare);
            // Clearing first cancels any load still pending on this recycled ImageView, so an
            // earlier row's picture cannot replace the default.
            mHolder.imageWare.setImageResource(R.drawable.pict_defa_ware);
        }

        // Handlers are attached only if a listener is already set; setting one later reaches rows
        // only when they are bound again. Each binding replaces the handlers on a recycled view,
        // so the position passed is that of the current row.
        if (mListener != null) {
            final View item = view;
            mHolder.imageWare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onImageClick(position, item);
                }
            });

            mHolder.buttonDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onDeleteClick(position, item);
                }
            });

            mHolder.front.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onItemClick(position, item);
                }
            });
        }

        return view;
    }

    class ViewHolder {
        TextView textWareno;
        TextView textWarename;
        TextView textUnits;
        TextView textColorname;
        TextView textAmount;
        TextView textCurr;
        TextView textPrice;
        TextView textPrice0;
        TextView textDiscount;
        ImageView imageWare;

        View front;
        Button buttonDelete;
    }

}
