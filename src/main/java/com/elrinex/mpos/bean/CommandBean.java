/*
 * Holds the numeric command codes that identify each message type exchanged with a server. Each
 * code is written as four hexadecimal digits and turned into an int by Integer.parseInt with radix
 * 16 when the class is first loaded. Request codes sit in the 0x06xx and 0x07xx ranges. Most
 * replies are paired with their request by setting the top bit of the 16-bit code. NACK_RESP is
 * that top bit alone.
 */
package com.elrinex.mpos.bean;

/**
 * Worked pairing example: GET_IDENTCODE parses "0601" to 0x0601 = 1537, and GET_IDENTCODE_RES
 * parses "8601" to 0x8601 = 34305, which is 1537 + 0x8000. Every value fits in 0 to 0xFFFF,
 * because each string has exactly four hex digits. The fields are set by a method call, so Java
 * does not treat them as constant variables. As a result they cannot be used as switch case
 * labels, and other classes read them at run time rather than inlining them. A new entry whose
 * string is not valid hex throws NumberFormatException while the class initialises, and that
 * failure makes every constant here unusable.
 */
public final class CommandBean {

	/**
	 * 分享得分
	 */
	public static final int SHAREGETSCORE = Integer.parseInt("072B", 16);
	/**
	 * 错误应答
	 */
	public static final int NACK_RESP = Integer.parseInt("8000", 16);

	/**
	 * 注册获取验证码
	 */
	public static final int GET_IDENTCODE = Integer.parseInt("0601", 16);
	/** 注册获取验证码应答 */
	public static final int GET_IDENTCODE_RES = Integer.parseInt("8601", 16);
	/**
	 * 检查验证码
	 */
	public static final int CHK_IDENTCODE = Integer.parseInt("0602", 16);
	/** 检查验证码应答 */
	public static final int CHK_IDENTCODE_RES = Integer.parseInt("8602", 16);
	/**
	 * 用户注册
	 */
	public static final int USER_REGISTER = Integer.parseInt("0603", 16);
	/** 用户注册 应答 */
	public static final int USER_REGISTER_RES = Integer.parseInt("8603", 16);
	/**
	 * 查询用户信息
	 */
	public static final int QUERY_USERINFO = Integer.parseInt("0604", 16);
	/** 查询用户信息 应答 */
	public static final int QUERY_USERINFO_RES = Integer.parseInt("8604", 16);
	/**
	 * 修改用户信息
	 */
	public static final int MODIFY_USERINFO = Integer.parseInt("0605", 16);
	/** 修改用户信息 应答 */
	public static final int MODIFY_USERINFO_RES = Integer.parseInt("8605", 16);
	/**
	 * 绑定MPOS盒子
	 */
	public static final int BIND_MPOS = Integer.parseInt("0606", 16);
	/** 绑定MPOS盒子 应答 */
	public static final int BIND_MPOS_RES = Integer.parseInt("8606", 16);
	/**
	 * 实名认证
	 */
	public static final int REAL_NAME_AUTH = Integer.parseInt("0607", 16);
	/** 实名认证 应答 */
	public static final int REAL_NAME_AUTH_RES = Integer.parseInt("8607", 16);
	/**
	 * （持卡人）银行账户浏览
	 */
	public static final int BANKCARD_BROW = Integer.parseInt("0608", 16);
	/** （持卡人）银行账户浏览 应答 */
	public static final int BANKCARD_BROW_RES = Integer.parseInt("8608", 16);
	/**
	 * 忘记密码
	 */
	public static final int FIND_PWD = Integer.parseInt("0609", 16);
	/** 忘记密码 应答 */
	public static final int FIND_PWD_RES = Integer.parseInt("8609", 16);
	/**
	 * 忘记支付密码
	 */
	public static final int FIND_PAY_PWD = Integer.parseInt("061A", 16);
	/** 忘记支付密码 应答 */
	public static final int FIND_PAY_PWD_RES = Integer.parseInt("861A", 16);
	/**
	 * 修改登录密码
	 */
	public static final int MODIFY_PWD = Integer.parseInt("061B", 16);
	/** 修改登录密码 应答 */
	public static final int MODIFY_PWD_RES = Integer.parseInt("861B", 16);
	/**
	 * 修改支付密码
	 */
	public static final int MODIFY_PAY_PWD = Integer.parseInt("061C", 16);
	/** 修改支付密码 应答 */
	public static final int MODIFY_PAY_PWD_RES = Integer.parseInt("861C", 16);
	/**
	 * 支付密码校验
	 */
	public static final int CHECK_PAY_PWD = Integer.parseInt("061D", 16);
	/** 支付密码校验 应答 */
	public static final int CHECK_PAY_PWD_RES = Integer.parseInt("861D", 16);
	/**
	 * 用户登录
	 */
	public static final int USER_LOGIN = Integer.parseInt("061E", 16);
	/** 用户登录 应答 */
	public static final int USER_LOGIN_RES = Integer.parseInt("861E", 16);
	/**
	 * 用户注销
	 */
	public static final int USER_LOGOUT = Integer.parseInt("061F", 16);
	/** 用户注销 应答 */
	public static final int USER_LOGOUT_RES = Integer.parseInt("861F", 16);

	/**
	 * 根据卡号查询卡片信息
	 */
	public static final int FIND_BANK_BY_CARDNO = Integer.parseInt("0620", 16);
	/** 根据卡号查询卡片信息 应答 */
	public static final int FIND_BANK_BY_CARDNO_RES = Integer.parseInt("8620",
			16);
	/**
	 * 支持银行列表
	 */
	public static final int SUPPORT_BANKLIST = Integer.parseInt("0621", 16);
	/** 支持银行列表 应答 */
	public static final int SUPPORT_BANKLIST_RES = Integer.parseInt("8621", 16);
	/**
	 * 版本升级
	 */
	public static final int VERSION_QUERY = Integer.parseInt("0622", 16);
	/** 版本升级 应答 */
	public static final int VERSION_QUERY_RES = Integer.parseInt("8622", 16);
	/**
	 * 版本反馈
	 */
	public static final int FEEDBACK_COMMIT = Integer.parseInt("065E", 16);
	/** 版本反馈 应答 */
	public static final int FEEDBACK_COMMIT_RES = Integer.parseInt("865E", 16);
	/**
	 * 关于信息
	 */
	public static final int ABOUT_MESSAGE = Integer.parseInt("0624", 16);
	/** 关于信息 应答 */
	public static final int ABOUT_MESSAGE_RES = Integer.parseInt("8624", 16);
	/**
	 * 银行查询
	 */
	public static final int QUERY_BANK = Integer.parseInt("0625", 16);
	/** 银行查询 应答 */
	public static final int QUERY_BANK_RES = Integer.parseInt("8625", 16);
	/**
	 * 二级银行查询
	 */
	public static final int QUERY_SUBBANK = Integer.parseInt("0626", 16);
	/** 二级银行查询应答 */
	public static final int QUERY_SUBBANK_RES = Integer.parseInt("8626", 16);
	/**
	 * 省份查询
	 */
	public static final int QUERY_PROVINCE_CITY = Integer.parseInt("0627", 16);
	/** 省份查询应答 */
	public static final int QUERY_PROVINCE_CITY_RES = Integer.parseInt("8627",
			16);
	/**
	 * 用户订单列表
	 */
	public static final int USER_ORDER_LIST = Integer.parseInt("0628", 16);
	/** 用户订单列表应答 */
	public static final int USER_ORDER_LIST_RES = Integer.parseInt("8628", 16);
	/**
	 * 创建订单
	 */
	public static final int CREATE_ORDER = Integer.parseInt("0629", 16);
	/** 创建订单应答 */
	public static final int CREATE_ORDER_RES = Integer.parseInt("8629", 16);
	/**
	 * 用户提现
	 */
	public static final int USER_CASH_OUT = Integer.parseInt("063A", 16);
	/** 用户提现应答 */
	public static final int USER_CASH_OUT_RES = Integer.parseInt("863A", 16);
	/**
	 * 用户提现
	 */
	public static final int USER_CASH_LOAN_FEE = Integer.parseInt("063B", 16);
	/** 用户提现应答 */
	public static final int USER_CASH_LOAN_FEE_RES = Integer.parseInt("863B",
			16);
	/**
	 * 获取费率列表
	 */
	public static final int GET_RATE_LIST = Integer.parseInt("063C", 16);
	/** 获取费率列表应答 */
	public static final int GET_RATE_LIST_RES = Integer.parseInt("863C", 16);
	/**
	 * 充值手续费
	 */
	public static final int RECHARGE_FEE = Integer.parseInt("063D", 16);
	/** 充值手续费应答 */
	public static final int RECHARGE_FEE_RES = Integer.parseInt("863D", 16);
	/**
	 * 请求认证公钥
	 */
	public static final int REQUEST_PK_TMK = Integer.parseInt("063E", 16);
	/** 请求认证公钥 应答 */
	public static final int REQUEST_PK_TMK_RES = Integer.parseInt("863E", 16);
	/**
	 * 更新认证公钥
	 */
	public static final int UPDATE_ICPARAM = Integer.parseInt("063F", 16);
	/** 更新认证公钥 应答 */
	public static final int UPDATE_ICPARAM_RES = Integer.parseInt("863F", 16);
	/**
	 * IC卡参数 更新通知
	 */
	public static final int UPT_PARAM_NOTIFY = Integer.parseInt("0640", 16);
	/** IC参数更新通知（推送） 应答 */
	public static final int UPT_PARAM_NOTIFY_RES = Integer.parseInt("8640", 16);

	/**
	 * 签到
	 */
	public static final int MPOS_SIGN = Integer.parseInt("0641", 16);
	/** 签到应答 */
	public static final int MPOS_SIGN_RES = Integer.parseInt("8641", 16);
	/**
	 * 消费
	 */
	public static final int MPOS_CONSUME = Integer.parseInt("0642", 16);
	/** 消费应答 */
	public static final int MPOS_CONSUME_RES = Integer.parseInt("8642", 16);
	/**
	 * 查询
	 */
	public static final int MPOS_QUERY = Integer.parseInt("0643", 16);
	/** 查询应答 */
	public static final int MPOS_QUERY_RES = Integer.parseInt("8643", 16);
	/**
	 * 信用卡认证提交审核
	 */
	public static final int SUBMIT_AUDIT = Integer.parseInt("0644", 16);
	/** 信用卡认证提交审核应答 */
	public static final int SUBMIT_AUDIT_RES = Integer.parseInt("8644", 16);
	/**
	 * 增加认证卡
	 */
	public static final int ADD_AUTH_CARD = Integer.parseInt("0645", 16);

	/** 增加认证卡应答 */
	public static final int ADD_AUTH_CARD_RES = Integer.parseInt("8645", 16);
	/**
	 * 补充资料审核
	 */
	public static final int SUPPLY_INFORMATION = Integer.parseInt("0647", 16);
	/** 补充资料审核应答 */
	public static final int SUPPLY_INFORMATION_RES = Integer
			.parseInt("8647", 16);
	/**
	 * 删除认证卡
	 */
	public static final int DEL_AUTH_CARD = Integer.parseInt("0648", 16);
	/** 删除认证卡应答 */
	public static final int DEL_AUTH_CARD_RES = Integer.parseInt("8648", 16);
	/**
	 * 获取csr
	 */
	public static final int SIGN_CSR = Integer.parseInt("0649", 16);
	/** 获取csr应答 */
	public static final int SIGN_CSR_RES = Integer.parseInt("8649", 16);
	/**
	 * 请求证书颁发
	 */
	public static final int SIGN_CSR_YAN = Integer.parseInt("065A", 16);
	/** 请求证书颁发应答 */
	public static final int SIGN_CSR_YAN_RES = Integer.parseInt("865A", 16);
	/**
	 * 解冻资金
	 */
	public static final int UNFREEZE_FUNDS = Integer.parseInt("0664", 16);
	/** 解冻资金 应答 */
	public static final int UNFREEZE_FUNDS_RES = Integer.parseInt("8664", 16);

	/**
	 * 广告列表
	 */
	public static final int AD_LIST = Integer.parseInt("065B", 16);
	/** 广告列表 应答 */
	public static final int AD_LIST_RES = Integer.parseInt("865B", 16);
	/**
	 * 领取礼品
	 */
	public static final int GETGIFT = Integer.parseInt("065C", 16);
	/** 领取礼品 应答 */
	public static final int GETGIFT_RES = Integer.parseInt("865C", 16);
	/**
	 * 请求免费领取刷卡器
	 */
	public static final int REQUEST_PROFIT = Integer.parseInt("065D", 16);
	/** 请求免费领取刷卡器 应答 */
	public static final int REQUEST_PROFIT_RES = Integer.parseInt("865D", 16);

	/**
	 * 签约
	 */
	public static final int SIGN = Integer.parseInt("0660", 16);
	/** 签约应答 */
	public static final int SIGN_RES = Integer.parseInt("0860", 16);

	/**
	 * 协议浏览
	 */
	public static final int GET_NOTI = Integer.parseInt("065F", 16);
	/** 协议浏览 应答 */
	public static final int GET_NOTI_RES = Integer.parseInt("085F", 16);

	/**
	 * 交易列表
	 */
	public static final int TRADE_LIST = Integer.parseInt("0663", 16);
	/** 交易列表应答 */
	public static final int TRADE_LIST_RES = Integer.parseInt("8663", 16);

	/**
	 * 广告点击
	 */
	public static final int AD_CLICK_ = Integer.parseInt("0665", 16);
	/** 广告点击应答 */
	public static final int AD_CLICK_RES_ = Integer.parseInt("8665", 16);

	/**
	 * 翻翻卡
	 */
	public static final int LUCKY_TABLE = Integer.parseInt("0666", 16);
	/** 翻翻卡应答 */
	public static final int LUCKY_TABLE_RES = Integer.parseInt("0866", 16);

	/**
	 * 我的订单
	 */
	public static final int MY_ORDER = Integer.parseInt("0668", 16);
	/** 我的订单应答 */
	public static final int MY_ORDER_RES = Integer.parseInt("8668", 16);

	/**
	 * 订单信息
	 */
	public static final int GET_ORDER_MSG = Integer.parseInt("0669", 16);
	/** 订单信息应答 */
	public static final int GET_ORDER_MSG_RES = Integer.parseInt("8669", 16);

	/**
	 * 订单详情
	 */
	public static final int ORDERDETAIL = Integer.parseInt("067E", 16);
	/** 订单详情应答 */
	public static final int ORDERDETAIL_RES = Integer.parseInt("867E", 16);
	
	/**
	 * 下单
	 */
	public static final int PAY_ORDER = Integer.parseInt("067A", 16);
	/** 下单应答 */
	public static final int PAY_ORDER_RES = Integer.parseInt("867A", 16);
	
	/**
	 * 收货地址
	 */
	public static final int ADDR = Integer.parseInt("067B", 16);
	/** 收货地址应答 */
	public static final int ADDR_RES = Integer.parseInt("867B", 16);
	
	
	
	/**
	 * 下单
	 */
	public static final int MERINTER = Integer.parseInt("067D", 16);
	/** 下单应答 */
	public static final int MERINTER_RES = Integer.parseInt("867D", 16);
	/**
	 * 收支明细详情
	 */
	public static final int INCOME_EXPENSE_DETAIL = Integer.parseInt("0683", 16);
	/**
	 * 收支明细详情返回
	 */
	public static final int INCOME_EXPENSE_DETAIL_RES = Integer.parseInt("8683", 16);

	/**
	 * 获取钱包账户
	 */
	public static final int ACCOUNT_DATA = Integer.parseInt("0684", 16);
	/** 获取钱包账户返回 */
	public static final int ACCOUNT_DATA_RES = Integer.parseInt("8684", 16);
	/**
	 * 广告机是否进入
	 */
	public static final int ADENTER = Integer.parseInt("0681", 16);
	/** 广告机返回 */
	public static final int ADENTER_RES = Integer.parseInt("8681", 16);
	/**
	 * 核销优惠券
	 */
	public static final int USECOUPONS = Integer.parseInt("0667", 16);
	/** 核销优惠券应答 */
	public static final int USECOUPONS_RES = Integer.parseInt("8667", 16);
	
	/**
	 * 添加收货地址
	 */
	public static final int ADDR_ADD = Integer.parseInt("067C", 16);
	
	/**
	 * 下单
	 */
	public static final int PAYORDER = Integer.parseInt("0682", 16);	
	
	
	
	
	/**
	 * 删除收货地址
	 */
	public static final int ADDR_DEL = Integer.parseInt("067F", 16);	
	
	/**
	 * 保存收货地址
	 */
	public static final int ADDR_SAVE = Integer.parseInt("0680", 16);	
	
	
	
	
	/**
	 * 推广链接
	 */
	public static final int INVITE_URL = Integer.parseInt("0690", 16);
	
	
	
	/**
	 * 绑定优惠券
	 */
	public static final int COUPON = Integer.parseInt("0685", 16);
	/** 返回优惠券 */
	public static final int COUPON_RES = Integer.parseInt("8685", 16);
	

	/**
	 * 支付卡
	 */
	public static final int PAYCARD = Integer.parseInt("0686", 16);	


	/**
	 * 订单查询
	 */
	public static final int QRYORDER = Integer.parseInt("0687", 16);	
	

	/**
	 * 修改绑定银行卡
	 */
	public static final int CHBINDBANK = Integer.parseInt("069B", 16);	
	


	/**
	 * 解绑卡片
	 */
	public static final int UNBINDCARD = Integer.parseInt("069A", 16);	
	

	/**
	 * 查询卡片列表
	 */
	public static final int GETMYCARD = Integer.parseInt("0689", 16);	
	
	/**
	 * 查询支付卡片
	 */
	public static final int GETPAYCARD = Integer.parseInt("0688", 16);	
	

	/**
	 * 紧急下单
	 */
	public static final int REGOODS = Integer.parseInt("069D", 16);	

	/**
	 * 紧急单取消
	 */
	public static final int CANCELORDER = Integer.parseInt("069F", 16);
	

	/**
	 * 修改手机号
	 */
	public static final int UPDATE_PHONE = Integer.parseInt("069E", 16);
	/** 修改手机号应答 */
	public static final int UPDATE_PHONE_RES = Integer.parseInt("869E", 16);
	



	/**
	  * 支付宝
	  */
	  public static final int ALIPAY = Integer.parseInt("0700", 16);  
	  
	  
	  /**
	   * 支付宝callback
	   */
	   public static final int ALIPAY_CALLBACK = Integer.parseInt("0701", 16);  
	  
	   /**
	    * 话费充值查询
	    */
	    public static final int TEL_QUERY = Integer.parseInt("0703", 16); 
	    
	    /**
		  * 查询是否是有效手机号码
		  */
		  public static final int TEL_CHECK = Integer.parseInt("0704", 16); 
	   
	    /**
		  * 话费充值下单
		  */
		  public static final int TEL_ORDER = Integer.parseInt("0705", 16); 
	  
	  
	  /**
	   * 话费充值列表
	   */
	   public static final int TEL_LIST = Integer.parseInt("0706", 16); 
	   
	   /**
		  * 查询一个月内上线历史八条数据
		  */
		  public static final int SIGN_RECORD = Integer.parseInt("0707", 16); 
		  /**
		   * 查询一个月内上线历史八条数据 响应
		   */
		   public static final int SIGN_RECORD_RES = Integer.parseInt("8707", 16); 
		   
		   /**
			 * 获取商铺商品
			 */
			 public static final int GOODS = Integer.parseInt("0708", 16); 
			 /**
			  * 获取商铺商品 响应
			  */
			  public static final int GOODS_RES = Integer.parseInt("8708", 16);
			  
			  
			    /**
				  * 购买商品
				  */
				  public static final int BUY_GOODS = Integer.parseInt("0709", 16); 
			 
				  /**
				   * 购买商品 响应
				   */
				   public static final int BUY_GOODS_RES = Integer.parseInt("8709", 16); 
				   
				   
				    /**
					  * 极光推送绑定注册ID
					  */
					  public static final int JPUSH_BIND = Integer.parseInt("0714", 16); 
					  
					    /**
						  * 微信支付
						  */
						  public static final int WXPAY = Integer.parseInt("070A", 16); 
					  
					   
					     /**
						  * 免密码下单设置
						  */
						  public static final int SECRETSETTING = Integer.parseInt("070B", 16); 
					     
					     /**
						  * 免密码下单应答
						  */
						  public static final int GETSECRET = Integer.parseInt("070C", 16); 
						  
						  

						     /**
							  * 添加好友邀请
							  */
							  public static final int ADD_FRIEND= Integer.parseInt("070D", 16); 
							  
						     /**
							  * 获取好友邀请列表
							  */
							  public static final int GETFRIENDLIST= Integer.parseInt("070E", 16); 
							  
							  
							  
						     /**
							  * 自动加好友及列表
							  */
							  public static final int LIST_ADD_FRIEND= Integer.parseInt("070F", 16); 
							  
							  /**
							  * 自动加好友及列表 响应
							  */
							  public static final int LIST_ADD_FRIEND_RES = Integer.parseInt("870F", 16); 
							  
							  
							  
							     /**
								  * 安全评分
								  */
								  public static final int RANK= Integer.parseInt("0710", 16);
								  
								  
							     /**
								  * 会员申请
								  */
								  public static final int MIMER_APPLY= Integer.parseInt("0711", 16);
								  
								  
							     /**
								  * 可以进行额度/会员等级查询
								  */
								  public static final int MIMER_SCOPE= Integer.parseInt("0712", 16);
								  
								  
								     /**
									  * 获取个人中心会员信息
									  */
									  public static final int MIMER_INFO= Integer.parseInt("0713", 16);
								  
								     /**
									  * 极光消息列表
									  */
									  public static final int JPUSH_GETLIST= Integer.parseInt("071B", 16);
									  
									  /**
									   * 极光消息列表返回
									   */
									   public static final int JPUSH_GETLIST_RES= Integer.parseInt("871B", 16);
									  
								     /**
									  * 极光消息详情
									  */
									  public static final int JPUSH_GETDETAIL= Integer.parseInt("071C", 16);
									  
									  
									  /**
									   * 极光消息详情返回
									   */
									   public static final int JPUSH_GETDETAIL_RES= Integer.parseInt("871C", 16);
									   
									   
									  /**
									   * POS签购单
									   */
									   public static final int POS_SALE_SLIP= Integer.parseInt("071D", 16);
										  
									   
									  /**
									   * 用户认证是否绑定卡
									   */
									   public static final int CHECKBANK_AUTH_CHECKBANK= Integer.parseInt("0721", 16);
									   
									   
									  /**
									   * 发送提供POS机账单的接口
									   */
									   public static final int SEND_POS_SLIP= Integer.parseInt("0720", 16);
									  
									   
									   
									  /**
									   * 查询会员状态信息
									   */
									   public static final int MIMER_STATUS= Integer.parseInt("0722", 16);  
									   
									   
									     /**
										  * 获取交易手续费
										  */
										  public static final int TRADE_FEE= Integer.parseInt("071E", 16);
										  
										  
										  /**
										   * 获取交易手续费 应答
										   */
										   public static final int TRADE_FEE_RES= Integer.parseInt("871E", 16);
										   
										     /**
											  * 提交消费
											  */
											  public static final int CASH_TIME= Integer.parseInt("071F", 16);
											 
											  /**
											   * 提交消费 应答
											   */
											   public static final int CASH_TIME_RES= Integer.parseInt("871F", 16);
											   
											     /**
												  * 快捷支付
												  */
												  public static final int REDIT_CARD_AUTH= Integer.parseInt("0746", 16);
												 
												     /**
													  * 提现状态和额度查询
													  */
													  public static final int CASH_STATUS_AND_FEE= Integer.parseInt("0731", 16);
													  
												      /**
														  * 删除信用卡
														  */
														  public static final int DELETE_CREDIT_CARD= Integer.parseInt("0717", 16);
														  /**
														  * 添加还款信用卡
														  */
														  public static final int ADD_CREDIT_CARD= Integer.parseInt("0715", 16);
														  
														  /**
															  * 信用卡列表
															  */
															  public static final int CREDIT_CARD_LIST= Integer.parseInt("0716", 16);
														      
														    
														      /**
															  * 信用记录
															  */
															  public static final int PAYMENT_CREDIT_CARD= Integer.parseInt("0719", 16);
															 
															      /**
																  * 信用提醒
																  */
																  public static final int REMIND_CREDIT_CARD= Integer.parseInt("0718", 16);
																  
																  /**
																   * 返回银行编码（ - 1系统异常当前银行不支持）	
																   */
																   public static final int GET_BANKCODE= Integer.parseInt("071A", 16);
																   
																   
																   /**
																    * 刷卡付款获取手续费	
																    */
																    public static final int TRADE_SHUA_FEE= Integer.parseInt("0723", 16);
																    
																    
																    /**
																     * 获取冻结额度认证状态
																     */
																     public static final int TRADECARD_FREEZE_FLAG= Integer.parseInt("0729", 16);
																     
																     
																     
																     /**
																      * MPOS证书
																      */
																      public static final int MPOS_CERTIFICATE= Integer.parseInt("0661", 16);
																      
																      
																      
																      /**
																       * 获取示卡
																       */
																       public static final int K100= Integer.parseInt("0726",16);
																       /**
																        *  获取示卡 响应
																        */
																        public static final int K100_RES= Integer.parseInt("8726",16);
																        
																        
																        
																        /**
																         * 充卡认证加密
																         */
																         public static final int GET_TEK2_TEXT= Integer.parseInt("0727",16);
																         
																         
																         /**
																          * 浏览交易流水日志
																          */
																          public static final int TRADE_TRADETIAL= Integer.parseInt("072D",16);
																         
																          
																          
																          /**
																           * 信息广场商品列表
																           */
																           public static final int GOODS_LIST= Integer.parseInt("072E",16);
																          
																           
																           
																           /**
																            * 信息广场商品菜单
																            */
																            public static final int GOODS_DETAIL= Integer.parseInt("072F",16);
																           
																            
																            
																            /**
																             * 业务资料同步
																             */
																             public static final int MPOS_TC_UPLOAD= Integer.parseInt("0730",16);
																            
																             
																             /**
																              * 信用卡状态
																              */
																              public static final int CREDIT_CARD_STATUS= Integer.parseInt("0745",16);


																              
																              
																              /**
																               * 获取冻结额度认证状态
																               */
																               public static final int CASH_FLAG= Integer.parseInt("072A",16);
																               

																              /**
																               * 商户注册获取页面数据
																               */
																               public static final int NEW_MER_REG= Integer.parseInt("0732",16);
																               
																               /**
																                * 商户提交信息
																                */
																                public static final int NEW_MER_INFO= Integer.parseInt("0733",16);
																                 
																                
																                /**
																				 * 获取冻结额度
																				 */
																				public static final int QUERY_CASH_BASE_INFO = Integer.parseInt("072C", 16);
																				
																				
																				/**
																				 * 刷卡还款鉴权
																				 */
																				 public static final int SWIPE_AUTH= Integer.parseInt("0747",16);

}
