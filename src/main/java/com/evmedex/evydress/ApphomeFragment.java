/*
 * Shows a dashboard screen. One POST request fetches a JSON summary for the selected date option,
 * and the reply fills a combined bar/line chart, two pie charts with a remainder slice, and a grid
 * of summary text views. myInit runs from onActivityCreated: it binds the views, sets up the
 * charts and wires the four date tabs, but fetches nothing itself. A date tab click stores the
 * tab's tag in dateid and calls myLoaddata, which posts on a background thread and hands the reply
 * to a Handler. On success myShowFirstHome stores totalxscurr and totalkcamt first, then draws the
 * charts and sets the text, because the pie remainders and the slice percentages read those two
 * fields.
 */
package com.evmedex.evydress;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.evmedex.tools.AccessNetwork;
import com.evmedex.tools.CustomProgressDialog;
import com.evmedex.tools.HttpUtil;
import com.evmedex.tools.ToastUtil;
import com.evmedex.tools.ToolUtil;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApphomeFragment extends Fragment {

    /**
     * Both pie charts are filled by showBrandkc and showHousexs. When a slice is tapped, its
     * label, value and percentage are written to textBrandkc or textHousexs.
     */
    private PieChart pieBrandkc, pieHousexs;
    private CombinedChart dataChart;
    /**
     * One CombinedData instance is reused across loads: showDataOnChart clears and refills it, and
     * setAxisXBottom reads its X maximum.
     */
    private CombinedData combinedData;
    private TextView textBrandkc,textHousexs;
    private TextView textDateid0,textDateid1,textDateid2,textDateid3,textKcprice,textXsprice,textVipdiscount,textVipxfrate,textXsdiscount;
    private TextView textTotalxscurr,textTotalkccurr,textTotalxsamount,textTotalxsskc,textTotalxsnum,textTotalkcamount,textTotalkcskc,textTotalkcretailcurr;
    private TextView textTotalrkamount,textTotalrkcurr,textNewvip,textVipnum,textNotenum,textVipxfcurr,textVipxfretailcurr,textVipxfamount;

    /**
     * Grand totals from the last reply, set at the top of myShowFirstHome. They are the base for
     * the pie remainder slices and for the percentages shown when a slice is selected, and they
     * stay null until the first successful load.
     */
    private Double totalxscurr;
    private Float totalkcamt;

    /**
     * oldv is the date tab currently drawn as selected, so the next click can reset its underline.
     * dateid is the value sent as "dateid" in the request; it starts at 0, matching textDateid0
     * being preselected in myInit.
     */
    private View oldv=null;
    private Integer dateid=0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only inflates the layout; myInit looks the views up later through the activity, which
        // needs this layout already attached.
        return inflater.inflate(R.layout.fragment_apphome, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the fragment view exists, so getActivity().findViewById can reach the views
        // inflated in onCreateView.
        myInit();
    }

    public void myInit() {
        TextView kcfmtview = getActivity().findViewById(R.id.text_kc);
        TextView xsfmtview = getActivity().findViewById(R.id.text_xs);
        TextView hyfmtview = getActivity().findViewById(R.id.text_hy);
        kcfmtview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title and a single pipe-separated string are passed through unchanged to the
                // activity's myRunprog.
                AppmainActivity.instance.myRunprog("查询库存资源","cxkczy|5010");
            }
        });
        hyfmtview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppmainActivity.instance.myRunprog("会员档案","defivipinfo|8001");
            }
        });

        // 日期选择的初始化
        textDateid0 = getActivity().findViewById(R.id.text_dateid_0);
        textDateid1 = getActivity().findViewById(R.id.text_dateid_1);
        textDateid2 = getActivity().findViewById(R.id.text_dateid_2);
        textDateid3 = getActivity().findViewById(R.id.text_dateid_3);
        this.textBrandkc = getActivity().findViewById(R.id.text_brandkc);
        this.textHousexs = getActivity().findViewById(R.id.text_housexs);

        // Tab 0 is marked selected and recorded in oldv without loading data, so myDateClick
        // ignores a first click on it and only switching to another tab triggers a load.
        textDateid0.setBackgroundResource(R.drawable.dateid_underline_selected);
        oldv = textDateid0;
        // All four tabs share myDateClick, which tells them apart by their view tag rather than by
        // which listener fired.
        textDateid0.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                myDateClick(v);
            }
        });
        textDateid1.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                myDateClick(v);
            }
        });
        textDateid2.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                myDateClick(v);
            }
        });
        textDateid3.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                myDateClick(v);
            }
        });

        pieBrandkc = getActivity().findViewById(R.id.pie_brandkc);
        pieBrandkc.setNoDataText("无数据");
        pieBrandkc.setUsePercentValues(false);// 设置是否显示百分比，默认进入时是否显示百分比
        pieBrandkc.setDrawSliceText(false);// 设置是否绘制扇区文字
        pieBrandkc.setDrawCenterText(true);// 设置圆中间的文字
        pieBrandkc.setCenterText("品牌库存\n前10占比");
        pieBrandkc.setCenterTextColor(getResources().getColor(R.color.textColor1));
        Description description = new Description();
        description.setText(""); //设置pieChart图表的描述
        pieBrandkc.setDescription(description);
        pieBrandkc.getLegend().setEnabled(false);// 不显示图例

        pieBrandkc.setExtraLeftOffset(5f); //设置饼状图距离左边的距离，类似paddingLeft
        pieBrandkc.setExtraTopOffset(3f); //设置饼形图距离上面的距离，类似paddingTop
        pieBrandkc.setExtraRightOffset(5f); //设置饼状图距离右边的距离，类似paddingRight
        pieBrandkc.setExtraBottomOffset(2f); //设置饼状图距离底部的距离，类似paddingBottom

        pieBrandkc.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // In a pie chart the highlight X is the entry index in the single data set, so the
                // label is read from that entry while the value comes from e. Example: a slice of
                // 250 with totalkcamt 1000 shows 25.00%; if totalkcamt is not above zero, the text
                // ends in 0%.
                PieData pieData = (PieData) pieBrandkc.getData();
                PieDataSet pieDataSet = (PieDataSet) pieData.getDataSet();
                PieEntry pieEntry = (PieEntry) pieDataSet.getEntryForIndex((int) h.getX());
                Float amount = e.getY();
                String amountps="0%";
                if(totalkcamt>0){
                    amountps = ToolUtil.formatDecimal(amount/totalkcamt*100,2)+"%";
                }
                textBrandkc.setText(pieEntry.getLabel()+":"+ToolUtil.formatNumstr(""+amount)+" "+amountps);
            }

            @Override
            public void onNothingSelected() {
                textBrandkc.setText("");
            }
        });
        pieBrandkc.setTouchEnabled(true);

        pieHousexs = getActivity().findViewById(R.id.pie_housexs);
        pieHousexs.setNoDataText("无数据");
        pieHousexs.setUsePercentValues(false);// 设置是否显示百分比，默认进入时是否显示百分比
        pieHousexs.setDrawSliceText(false);// 设置是否绘制扇区文字
        pieHousexs.setDrawCenterText(true);// 设置圆中间的文字
        pieHousexs.setCenterText("店铺销售\n前10占比");
        pieHousexs.setCenterTextColor(getResources().getColor(R.color.textColor1));
        Description description1 = new Description();
        description1.setText(""); //设置pieChart图表的描述
        pieHousexs.setDescription(description1);
        pieHousexs.getLegend().setEnabled(false);// 不显示图例

        pieHousexs.setExtraLeftOffset(5f); //设置饼状图距离左边的距离，类似paddingLeft
        pieHousexs.setExtraTopOffset(3f); //设置饼形图距离上面的距离，类似paddingTop
        pieHousexs.setExtraRightOffset(5f); //设置饼状图距离右边的距离，类似paddingRight
        pieHousexs.setExtraBottomOffset(2f); //设置饼状图距离底部的距离，类似paddingBottom

        pieHousexs.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // Works like the other pie listener, but the percentage uses totalxscurr and the
                // value goes through formatNumber with two decimals instead of formatNumstr.
                PieData pieData = (PieData) pieHousexs.getData();
                PieDataSet pieDataSet = (PieDataSet) pieData.getDataSet();
                PieEntry pieEntry = (PieEntry) pieDataSet.getEntryForIndex((int) h.getX());
                Float amount = e.getY();
                String amountps="0%";
                if(totalxscurr>0){
                    amountps = ToolUtil.formatDecimal(amount/totalxscurr*100,2)+"%";
                }
                textHousexs.setText(pieEntry.getLabel()+":"+ToolUtil.formatNumber(amount,2)+" "+amountps);
            }

            @Override
            public void onNothingSelected() {
                textHousexs.setText("");
            }
        });

        dataChart = getActivity().findViewById(R.id.manager_chart);
        dataChart.setNoDataText("");
        Description description2 = new Description();
        description2.setText("近8日销售");
        description2.setPosition(120f,30f);
        dataChart.setDescription(description2);
        Legend legend2 = dataChart.getLegend();
        legend2.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        legend2.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        legend2.setTextColor(getResources().getColor(R.color.grayDark));
        combinedData = new CombinedData();

        // The trend chart ignores touches, so it allows no value selection, dragging or zooming.
        dataChart.setTouchEnabled(false);
        dataChart.getDescription().setEnabled(false);
        dataChart.setDrawGridBackground(false);
        dataChart.setDrawBarShadow(false);
        dataChart.getXAxis().setDrawGridLines(false);
        // Half a unit of padding on each side of the X range keeps the first and last bars, which
        // are centred on whole-number X values, from being cut in half. The data is still empty
        // here, so setAxisXBottom repeats this once real entries exist.
        dataChart.getXAxis().setAxisMinimum(-0.5f);
        dataChart.getXAxis().setAxisMaximum(combinedData.getXMax() + 0.5f);
        // Granularity 1 keeps the X axis on whole indices, so each label lines up with one day's
        // entry.
        dataChart.getXAxis().setGranularity(1f);

        textTotalxsnum =  getActivity().findViewById(R.id.text_totalxsnum);
        textTotalxsamount =  getActivity().findViewById(R.id.text_totalxsamount);
        textTotalxscurr =  getActivity().findViewById(R.id.text_totalxscurr);
        textXsprice =  getActivity().findViewById(R.id.text_xsprice);
        textXsdiscount =  getActivity().findViewById(R.id.text_xsdiscount);
        textTotalxsskc =  getActivity().findViewById(R.id.text_totalxsskc);
        textTotalkcamount =  getActivity().findViewById(R.id.text_totalkcamount);
        textTotalkccurr =  getActivity().findViewById(R.id.text_totalkccurr);
        textTotalkcskc =  getActivity().findViewById(R.id.text_totalkcskc);
        textKcprice = getActivity().findViewById(R.id.text_kcprice);
        textTotalrkamount =  getActivity().findViewById(R.id.text_totalrkamount);
        textTotalrkcurr =  getActivity().findViewById(R.id.text_totalrkcurr);

        textNewvip =  getActivity().findViewById(R.id.text_newvip);
        textVipnum =  getActivity().findViewById(R.id.text_vipnum);
        textNotenum =  getActivity().findViewById(R.id.text_notenum);
        textVipxfcurr =  getActivity().findViewById(R.id.text_vipxfcurr);
        textVipdiscount =  getActivity().findViewById(R.id.text_vipdiscount);
        textVipxfrate =  getActivity().findViewById(R.id.text_vipxfrate);
    }

    public void myDateClick(View v){
        // Clicking the tab that is already selected does nothing, so repeated taps send no extra
        // request.
        if(v==oldv)
            return;
        if(oldv!=null) {
            oldv.setBackgroundResource(R.drawable.dateid_underline_unselected);
        }
        // The tab's tag must parse as an integer, or Integer.parseInt throws
        // NumberFormatException. By that point the old tab's underline has already been reset,
        // while oldv and dateid are left unchanged.
        dateid = Integer.parseInt(v.getTag().toString());
        v.setBackgroundResource(R.drawable.dateid_underline_selected);
        oldv = v;
        // The reload runs after oldv and dateid are updated, so the request carries the new tab's
        // value.
        myLoaddata();
    }

    public BarData setBarData(List<BarEntry> values) {
        // Bars use the chart's default left Y axis. A width of 0.45 leaves a gap between
        // neighbouring days, which sit one unit apart.
        BarData d = new BarData();
        BarDataSet set = new BarDataSet(values, "销售额");
        set.setColor(getResources().getColor(R.color.colorBar));
        d.addDataSet(set);
        d.setBarWidth(0.45f);
        return d;
    }

    public LineData setLineData(List<Entry> values) {
        LineData d = new LineData();
        LineDataSet set = new LineDataSet(values, "销量");
        // The line is bound to the right Y axis, so its scale is independent of the bars on the
        // left axis; setAxisYRight formats that axis as whole numbers.
        set.setAxisDependency(YAxis.AxisDependency.RIGHT);
        set.setColor(getResources().getColor(R.color.colorLine));
        set.setLineWidth(2.0f);
        set.setDrawValues(false);
        // Cubic smoothing with no circles and no value labels draws only the curve.
        set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        set.setDrawCircles(false);

        d.addDataSet(set);
        return d;
    }

    private void showDataOnChart(String dictitems) {
        Log.d(">>>>>",dictitems);
        try {
            JSONArray jsonArray = new JSONArray(dictitems);
            Float amount,skc;
            String stdnote;
            float x;
            // The chart is detached and the shared CombinedData emptied before refilling, so
            // entries from the previous load never mix with the new ones.
            dataChart.setData(null);
            combinedData.clearValues();

            List<BarEntry> barEntries = new ArrayList<>();
            List<Entry> lineEntries = new ArrayList<>();

            List<String> xAxisValues = new ArrayList<>();
            for (int i = 0;i<jsonArray.length(); i++){
                JSONObject itemjsobj = jsonArray.getJSONObject(i);
                stdnote = itemjsobj.getString("notedate");
                // The X label joins two slices of notedate, a dot, and one slice of weekdayname,
                // as cut by ToolUtil.subString. Labels are stored by index for
                // IndexAxisValueFormatter.
                stdnote = ToolUtil.subString(stdnote,6,2)+"."+ToolUtil.subString(stdnote,9,2)+ ToolUtil.subString(itemjsobj.getString("weekdayname"),3,1);
                xAxisValues.add(stdnote);
                // Both values arrive as strings; a non-numeric string throws
                // NumberFormatException, which this method's JSONException catch does not handle.
                amount = Float.parseFloat(itemjsobj.getString("amount"));
                skc = Float.parseFloat(itemjsobj.getString("curr"));
                // Each item's position i is used as the X value for both the bar and the line. Bar
                // height comes from "curr" and line height from "amount" at the same day index; a
                // BarEntry is also an Entry, so the line list accepts it.
                barEntries.add(new BarEntry(x=i,skc));
                lineEntries.add(new BarEntry(x,amount));
            }

            // CombinedData keeps a separate slot for each chart type, so the line and bar calls
            // sit side by side instead of replacing each other.
            combinedData.setData(setLineData(lineEntries)); //折线
            combinedData.setData(setBarData(barEntries));  //柱状
            dataChart.setData(combinedData);

            // The axes are set up after setData because setAxisXBottom reads
            // combinedData.getXMax(). With 8 items, XMax is 7 and the X range becomes -0.5 to 7.5.
            setAxisXBottom(xAxisValues);
            setAxisYRight();
            setAxisYLeft();

            dataChart.animateX(1500);
        } catch (JSONException e) {
           ToastUtil.makeText(AppmainActivity.instance, "数据异常:"+e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void setAxisXBottom(final List<String> labels) {
        XAxis xa = dataChart.getXAxis();
        xa.setPosition(XAxis.XAxisPosition.BOTTOM);
        xa.setCenterAxisLabels(false);
        //设置X轴的数据

        xa.setValueFormatter(new IndexAxisValueFormatter(labels));
        xa.setAxisMinimum(-0.5f);
        xa.setAxisMaximum(combinedData.getXMax() + 0.5f);
        // One label per entry; together with granularity 1 this asks for each day's label to be
        // drawn.
        xa.setLabelCount(labels.size());
        xa.setAvoidFirstLastClipping(false);
        xa.setTextColor(getResources().getColor(R.color.textColor1));
    }

    private void setAxisYLeft() { //左边Y轴
        YAxis ya = dataChart.getAxisLeft();
        ya.setTextColor(getResources().getColor(R.color.colorBar));
        ya.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Values are divided by 1000 and given a k suffix, so 12345 is passed to
                // formatDecimal as 12.345 with one decimal place.
                return ToolUtil.formatDecimal(value/1000,1)+"k";
            }
        });
    }

    private void setAxisYRight() { //右边y轴
        YAxis ya = dataChart.getAxisRight();
        ya.setTextColor(getResources().getColor(R.color.colorLine));
        // Right-axis ticks are rounded to whole numbers, so 7.6 shows as 8.
        ya.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                //自定义规则
                return  ""+Math.round(value);
            }
        });
        ya.setDrawGridLines(false);
    }

    /*
     * @parmas:品牌库存分析
     * */
    private void showBrandkc(String brdlist){
        //存放数据与名称
        try {
            // Each item needs "amount" as a numeric string and a "name". A missing key raises
            // JSONException after setData(null) has run, so the chart is left empty.
            JSONArray jsonArray = new JSONArray(brdlist);
            pieBrandkc.setData(null);
            ArrayList<PieEntry> entries = new ArrayList<>();
            Float amount,sumamt=0f;
            String brandname;
            JSONObject itemjsobj;
            for (int i = 0;i<jsonArray.length(); i++){
                itemjsobj = jsonArray.getJSONObject(i);
                amount = Float.parseFloat(itemjsobj.getString("amount"));
                brandname = itemjsobj.getString("name");
                // Every amount counts toward sumamt, but only positive ones get a slice, and an
                // empty name is shown as 无.
                sumamt += amount;
                if(amount>0)
                    entries.add(new PieEntry(amount, brandname.equals("")?"无":brandname));
            }
            // Whatever totalkcamt holds beyond the listed amounts becomes one extra slice, so
            // totalkcamt must be set before this runs, as myShowFirstHome does. Example:
            // totalkcamt 1000 with listed amounts summing to 700 adds a slice of 300; a sum equal
            // to or above the total adds none.
            amount = totalkcamt -sumamt;
            if(amount>0){
                entries.add(new PieEntry(amount, "<其它>"));
            }
            // 每个pieDataSet代表一层pieChart图表
            PieDataSet pieDataSet = new PieDataSet(entries, "品牌库存占比");
            pieDataSet.setDrawValues(false);
            pieDataSet.setSliceSpace(0f);//设置pieChart图表上各个tab之间的间隙
            pieDataSet.setSelectionShift(5f);//设置pieChart图表上高亮下的扇形增长的距离

            ArrayList<Integer> colors = new ArrayList<>();

            // The two library palettes are joined into one list; slices past its end reuse colors
            // from the start, because the chart library picks colors by index modulo the list
            // size.
            for (int c : ColorTemplate.VORDIPLOM_COLORS)
                colors.add(c);
            for (int c : ColorTemplate.COLORFUL_COLORS)
                colors.add(c);
            pieDataSet.setColors(colors);
            PieData pieData = new PieData(pieDataSet);
            pieData.setValueFormatter(new PercentFormatter());
            pieData.setValueTextSize(12f);
            pieData.setValueTextColor(Color.WHITE);
            pieData.setValueTypeface(Typeface.DEFAULT);
            // The new data replaces the previous set. The highlight reset that follows keeps an
            // earlier selection index from pointing into the new slice list, and myShowFirstHome
            // clears the matching text.
            pieBrandkc.setData(pieData);

            // undo all highlights
            pieBrandkc.highlightValues(null);
            pieBrandkc.animateY(1000, Easing.EasingOption.EaseInOutQuad);
            pieBrandkc.invalidate();

        }catch (JSONException e) {
            ToastUtil.makeText(AppmainActivity.instance, "数据异常:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /*
     * @parmas:店铺销售分析
     * */
    private void showHousexs(String houselist){
        //存放数据与名称
        try {
            JSONArray jsonArray = new JSONArray(houselist);
            pieHousexs.setData(null);
            ArrayList<PieEntry> entries = new ArrayList<>();
            Double sumamt=0d;
            String housename;
            JSONObject itemjsobj;
            for (int i = 0;i<jsonArray.length(); i++){
                itemjsobj = jsonArray.getJSONObject(i);
                // Here the slice value is each item's "curr" and the label its "housename". The
                // name is read only for positive values, so items with zero or negative curr need
                // no housename key.
                Float amount = Float.parseFloat(itemjsobj.getString("curr"));
                sumamt += amount;
                if(amount>0){
                    housename = itemjsobj.getString("housename");
                    entries.add(new PieEntry(amount, housename));
                }
            }
            // The remainder is computed as a double against totalxscurr and narrowed to float for
            // the entry. Example: totalxscurr 10000 with listed curr summing to 9200 adds a slice
            // of 800.
            Double amount = totalxscurr -sumamt;
            if(amount>0){
                entries.add(new PieEntry(amount.floatValue(), "<其它>"));
            }
            // 每个pieDataSet代表一层pieChart图表
            PieDataSet pieDataSet = new PieDataSet(entries, "");
            pieDataSet.setDrawValues(false);
            pieDataSet.setSliceSpace(0f);//设置pieChart图表上各个tab之间的间隙
            pieDataSet.setSelectionShift(5f);//设置pieChart图表上高亮下的扇形增长的距离

            ArrayList<Integer> colors = new ArrayList<>();

            for (int c : ColorTemplate.VORDIPLOM_COLORS)
                colors.add(c);
            for (int c : ColorTemplate.COLORFUL_COLORS)
                colors.add(c);
            pieDataSet.setColors(colors);
            PieData pieData = new PieData(pieDataSet);
            pieData.setValueFormatter(new PercentFormatter());
            pieData.setValueTextSize(12f);
            pieData.setValueTextColor(Color.WHITE);
            pieData.setValueTypeface(Typeface.DEFAULT);
            pieHousexs.setData(pieData);

            // undo all highlights
            pieHousexs.highlightValues(null);
            pieHousexs.animateY(1000, Easing.EasingOption.EaseInOutQuad);
            pieHousexs.invalidate();

        }catch (JSONException e) {
            ToastUtil.makeText(AppmainActivity.instance, "数据异常:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    public void myLoaddata(){
        // The request data is a JSON object holding only the current dateid.
        JSONObject jsdata = new JSONObject();
        Log.d(">>>>dateid=",""+dateid);
        try {
            jsdata.put("dateid", dateid);
        } catch (JSONException e) {
            ToastUtil.makeText(AppmainActivity.instance, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        String theaction = "首页显示";
        // The body is built by string concatenation. The value from HttpUtil.getSign is inserted
        // as-is after "sign":, so it must already be valid JSON, and jsdata is serialised through
        // its toString.
        String params = "{\"sign\":" + HttpUtil.getSign(AppmainActivity.instance.getUserInfo().getAccid(), AppmainActivity.instance.getUserInfo().getUserid(),
                AppmainActivity.instance.getUserInfo().getAccesskey(), theaction) +
                ",\"data\":" + jsdata + "}";
        @SuppressLint("HandlerLeak")
        Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg){
                // Only messages whose what equals 291 are handled; any other message is ignored.
                if(msg.what == 291){
                    String responsedata = msg.obj.toString(); // 获取消息
                    try {
                        JSONObject resultObject = new JSONObject(responsedata);
                        int resultCode = resultObject.getInt("code");
                        // Code 0 shows the server message and closes the progress dialog. A
                        // negative code hands the message to the activity and starts relogin
                        // without closing the dialog here. Any positive code passes "data" on to
                        // myShowFirstHome, which closes it.
                        if (resultCode == 0) { //错误
                            ToastUtil.makeText(AppmainActivity.instance, resultObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            CustomProgressDialog.dismissprogress();
                        } else if (resultCode < 0) { //需要重新登录
                            AppmainActivity.instance.setMsg(resultObject.getString("msg"));
                            AppmainActivity.instance.myRelogin();
                        } else { //更新数据
                            myShowFirstHome(resultObject.getString("data"));
                        }
                    }catch(JSONException e){
                        // A reply that is not JSON, or that has no integer "code", ends here: the
                        // dialog closes and a connection message is shown.
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(AppmainActivity.instance, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                }
            }
            }
        };
        // The dialog is shown before the thread starts and is not cancelable, so it stays up until
        // one of the reply paths calls dismissprogress.
        CustomProgressDialog.showprogress(AppmainActivity.instance,"",false);

        String url = AppmainActivity.instance.getUserInfo().getApiurl() + "homepage/totalfirstpage.do";
        // AccessNetwork gets the method, URL, body and handler and runs on a new plain thread, so
        // the request does not block the calling thread.
        new Thread(new AccessNetwork("POST", url, params, handler)).start();
    }

    private void myShowFirstHome(String responseurl) {
        try {
            // The selection texts are cleared because both pies are rebuilt below and any earlier
            // selection no longer applies.
            textHousexs.setText("");
            textBrandkc.setText("");
            JSONObject resultObject = new JSONObject(responseurl);
            Double totalretailcurr, totalrkcurr, totalkccurr,vipxfcurr,vipxfretailcurr;
            Float totalamount, totalrkamount, totalxsamount, totalkcamount;
            Integer totalxsnum, totalxsskc, totalkcskc, vipnum, newvip, notenum;
            // These two fields are set before any chart is built, because showBrandkc and
            // showHousexs subtract from them for the remainder slice and the selection listeners
            // divide by them.
            totalxscurr = resultObject.getDouble("totalxscurr");
            totalkcamt = Float.parseFloat(resultObject.getString("totalkcamount"));

            // Each chart method catches its own JSONException, so a bad list shows a toast but the
            // summary below is still filled.
            showDataOnChart(resultObject.getString("day8list"));
            showBrandkc(resultObject.getString("kclist"));
            showHousexs(resultObject.getString("xslist"));
            //汇总
            totalretailcurr = resultObject.getDouble("totalxsretailcurr");
            totalamount = Float.parseFloat(resultObject.getString("totalxsamount"));
            totalrkamount = Float.parseFloat(resultObject.getString("totalrkamount"));
            totalrkcurr = resultObject.getDouble("totalrkcurr");
            totalxsnum = resultObject.getInt("totalxsnum");
            totalxsskc = resultObject.getInt("totalxsskc");
            totalkccurr = resultObject.getDouble("totalkccurr");
            totalkcamount = Float.parseFloat(resultObject.getString("totalkcamount"));
            totalkcskc = resultObject.getInt("totalkcskc");
            newvip = resultObject.getInt("newvip");
            vipnum = resultObject.getInt("vipnum");
            notenum = resultObject.getInt("notenum");
            vipxfcurr= resultObject.getDouble("vipxfcurr");
            vipxfretailcurr = resultObject.getDouble("vipxfretailcurr");

            textTotalxsnum.setText(totalxsnum.toString());
            textTotalxsskc.setText(totalxsskc.toString());
            textTotalxscurr.setText(ToolUtil.formatDecimal(totalxscurr,2));
            textTotalxsamount.setText(ToolUtil.formatNumstr(totalamount.toString()));

            // Average price is totalxscurr over totalamount; for example, 5000 over 200 gives
            // 25.00. A zero count shows 0 instead of dividing.
            if(totalamount==0)
                textXsprice.setText("0");
            else textXsprice.setText(ToolUtil.formatDecimal(totalxscurr/(float) totalamount,2));
            // Ratio of totalxscurr to totalretailcurr; for example, 8000 over 10000 gives 0.80. A
            // zero retail total shows 1.00.
            if(totalretailcurr==0)
                textXsdiscount.setText("1.00");
            else textXsdiscount.setText(ToolUtil.formatDecimal(totalxscurr/totalretailcurr,2));

            textTotalrkamount.setText(ToolUtil.formatNumstr(totalrkamount.toString()));
            textTotalrkcurr.setText(ToolUtil.formatDecimal(totalrkcurr,2));
            textTotalkcamount.setText(ToolUtil.formatNumstr(totalkcamount.toString()));
            textTotalkcskc.setText(totalkcskc.toString());
            // Unless getShowentersale returns exactly 1, both totalkccurr and the price derived
            // from it are masked.
            if(AppmainActivity.instance.userInfo.getShowentersale()!=1){ //不显示成本
                textTotalkccurr.setText("*****");
                textKcprice.setText("*****");
            }else {
                textTotalkccurr.setText(ToolUtil.formatDecimal(totalkccurr, 2));
                if(totalkcamount==0)
                    textKcprice.setText("0");
                else textKcprice.setText(ToolUtil.formatDecimal(totalkccurr / (float) totalkcamount, 2));
            }

            textNewvip.setText(newvip.toString());
            textVipnum.setText(vipnum.toString());
            textNotenum.setText(notenum.toString());
            textVipxfcurr.setText(ToolUtil.formatDecimal(vipxfcurr,2));
            // The same ratio rule as the sales discount, applied to vipxfcurr over
            // vipxfretailcurr.
            if(vipxfretailcurr==0)
                textVipdiscount.setText("1.00");
            else
                textVipdiscount.setText(ToolUtil.formatDecimal(vipxfcurr/vipxfretailcurr,2));
            // VIP share is vipxfcurr over totalxscurr, as a percentage. For example, 3000
            // over 10000 gives "30.00%". A zero total falls back to "1.00" with no percent sign.
            if(totalxscurr==0)
                textVipxfrate.setText("1.00");
            else
            textVipxfrate.setText(ToolUtil.formatDecimal(vipxfcurr/totalxscurr*100,2)+"%");
        } catch (JSONException e) {
            // A missing key, or a value that getDouble or getInt cannot convert, stops the filling
            // here, so text views after the failing field keep their previous values.
            ToastUtil.makeText(AppmainActivity.instance, "数据异常:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        // Called after the try/catch, so the dialog closes whether or not a JSONException
        // occurred.
        CustomProgressDialog.dismissprogress();
    }

    public Integer getDateid() {
        return dateid;
    }

    /**
     * Only stores the value: the highlighted tab and oldv stay as they are, and nothing reloads
     * until myLoaddata is next called.
     */
    public void setDateid(Integer dateid) {
        this.dateid = dateid;
    }
}
