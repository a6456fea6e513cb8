/*
 * Holds shared integer codes and lookup string arrays as static members of a class that has no
 * methods. The pi codes sit in thousand blocks (3xxx, 4xxx and 5xxx, plus 1100), and the ht codes
 * run from 101 to 125. Checked one by one, no two of these codes share a value, so a single int
 * can be matched against either set without ambiguity. The arrays are plain lists of string
 * labels, and in some of them positions line up with positions in another array.
 */
package com.evmedex.evydress.model;

public class Constant {

	//采购单据
	public final static int piCgrk      = 3001; //采购入库
	public final static int piCgth      = 3002; //采购退货
	public final static int piCgdh      = 3003; //订货

	//销售单据
	public final static int piLskp      = 4001; //零售开票
	public final static int piXsck      = 4002; //销售出库
	public final static int piXsth      = 4003; //销售退货
	public final static int piKhorder   = 4004; //客户订货

	//库存单据
	public final static int piDbck      = 5001; //调拨出库
	public final static int piDbrk      = 5002; //调拨入库
	public final static int piKcpdgl    = 5004; //库存盘点管理
	public final static int piTemppdgl  = 5005; //临时盘点

	//First house
	public final static int piFirsthouse= 1100;

	//进销存基础数据
	public final static int htLevel     = 101;  //商品档案
	public final static int htWarehouse = 102;  //仓库
	public final static int htBrand     = 103;  //品牌
	public final static int htGuesttype = 104; 	//会员卡类型
	public final static int htGuestvip  = 105; 	//会员
	public final static int htProvide   = 106; 	//供应商
	public final static int htCustomer  = 107; 	//客户
	public final static int htEmploye   = 108; 	//人员
	public final static int htDepartment= 109; 	//部门
	public final static int htWarecode  = 110; 	//商品商码
	public final static int htSizegroup = 111; 	//商品尺码
	public final static int htColorcode = 112; 	//商品色码
	public final static int htWarewave  = 113; 	//商品波段
	public final static int htPayway    = 114; 	//支付方式
	public final static int htChargescode=115; 	//支出项定义
	public final static int htWaretype  = 116; 	//商品类别
	public final static int htCusttype  = 117; 	//客户类别
	public final static int htPrintstation =  118; //打印点
	public final static int htSalecode  =  119;   //营销策划
	public final static int htActionname=  120;   //活动

	/**
	 * The declared order is not the numeric order (122, 124, 123, 125), so scan by value rather
	 * than by position when picking a new code.
	 */
	public final static int htBooksubject= 122; 	//文化用品科目
	public final static int htSelectbook = 124;     //选书教辅
	public final static int htAccbook    = 123; 	//设置账套
	public final static int htGuestvip1 = 125; 	//会员卡类型

	/**
	 * Message text, in Chinese, that reports a network connection failure and asks the user to
	 * check it.
	 */
	public static final String neterr = "网络连接异常，请检查！";

	/**
	 * RESULT_CONTINUE_SCAN is 10001, well clear of the photo request codes 1 to 3, so all four
	 * values are pairwise distinct.
	 */
	public static final int RESULT_CONTINUE_SCAN = 10001;
	public static final int PHOTO_REQUEST_CAMERA = 1;//拍照
	public static final int PHOTO_REQUEST_GALLERY = 2;//从相册中选择
	public static final int PHOTO_REQUEST_CUT = 3;//结果

	public static String[] arraySex =      new String[]{"男" , "女",""};
	public static String[] arrayErasetype= new String[]{"取整" , "四舍五入", "保留原数"};
	public static String[] arrayJbfs= new String[]{"按店铺" , "按收银员"};
	/**
	 * Page sizes are stored as strings, so a caller that needs a number must parse the chosen
	 * entry; for example, Integer.parseInt(arrayPagesize[2]) gives 20.
	 */
	public static String[] arrayPagesize= new String[]{"10" , "15", "20", "25" ,"30"};
	/**
	 * Each entry's text is its own index, so arrayPriceprec[i] parses to i for i from 0 to 2.
	 */
	public static String[] arrayPriceprec= new String[]{"0" , "1", "2"};
	public static String[] arrayLikesome= new String[]{"运动健身" ,"玩游戏" ,"摄影" ,"购物","投资理财","唱歌","听音乐","泡吧","阅读书报","看电影","旅游","登山","上网","美食","看电视和综艺","其它"};
	public static String[] arrayStature= new String[]{"<150" , "150-155", "156-160", "160-165", "165-170", "170-175", "175-180", "180-185", ">185",""};
	public static String[] arrayOrderby= new String[]{"货号" , "商品名称", "数量", "零售额"};
	public static String[] arrayUnits= new String[]{"件" ,"套" ,"双" ,"条" ,"顶" ,"根" , "个", "只", "包","瓶","罐","盒","袋","支","张","块"};

	/**
	 * Java allows the trailing comma after the last element, and it adds no element, so the array
	 * has seven entries.
	 */
	public static String[] arraySeasonname= new String[]{"春" , "夏", "秋", "冬", "春夏", "秋冬", "四季",};
	public static String[] arrayBarfs= new String[]{"不自动产生" , "货号+色码+尺码代号", "货号+色码+尺码名称","厂家编码+色码+尺码代号","厂家编码+色码+尺码名称","10位自动序号"};
	/**
	 * arrayPricetypeVip repeats these five labels in the same order and adds two more at indices 5
	 * and 6, so an index from 0 to 4 names the same label in both arrays. arrayPricetypegys does
	 * not line up with them, because its 零售价 sits at index 1 rather than 0.
	 */
	public static String[] arrayPricetype= new String[]{"零售价" , "售价一", "售价二", "售价三", "批发价" };
	public static String[] arrayPricetypegys= new String[]{"进价" , "零售价" };
	/**
	 * This array is arrayGlevelname with one label added at the front and one at the end, so index
	 * i in arrayGlevelname matches index i + 1 here; for example, 店员 is at 0 there and at 1 here.
	 */
	public static String[] arrayGlevelnameFind= new String[]{"系统管理员" , "店员", "店长", "财务","经理","老板","业务","收银员","AD","库管","所有"};
	public static String[] arrayGlevelname= new String[]{"店员" , "店长", "财务","经理","老板","业务","收银员","AD","库管"};
	public static String[] arrayPricetypeVip= new String[]{"零售价" , "售价一", "售价二", "售价三", "批发价" ,"打包价","店铺价"};

	public static String ALIOSS_FILE_HOST = "http://files.example/" ;
}
