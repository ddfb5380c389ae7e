/*
 * A process-wide settings singleton with public mutable fields for DNS and cache locations, plus
 * server addresses read through a replaceable YunContext. Each server getter delegates to the
 * current context, which by default is a private context returning the CN constants below. Calling
 * setContext switches every getter at once.
 */
package cn.norvavio.yunkit;

public class YunConfig {


	private static final YunConfig instance = new YunConfig();

	//setting
	public String httpDnsFileDirPath = null; // HttpDns缓存地址
	public String QCOSFileDirPath = null; // QCOS缓存地址
	public boolean usehttpDnsServer = true;// 是否使用 HttpDns
	public String httpDnsServer = "https://httpdns.vendor-cn.example";// HttpDns 服务地址
	public String txDnsServer = "http://119.29.29.29";// 公共 DNS 查询地址
	public String s3Endpoint = null;// S3 服务地址，null 时用 AWS 默认

	/**
	 * The default context returns the fixed CN addresses, setContext replaces it, and passing null
	 * makes every server getter throw.
	 */
	private YunContext yunContext = new DefaultYunContext();

	/**
	 * Protected, so only subclasses and this package can construct one, while instance() always
	 * returns the object created in the static field.
	 */
	protected YunConfig() {

	}

	public static YunConfig instance() {
		return instance;
	}

	public void setContext(YunContext yunContext) {
		this.yunContext = yunContext;
	}

	public YunContext getContext() {
		return yunContext;
	}

	/**
	 * 获取账号服务器地址
	 */
	public String getAccountServer() {
		return yunContext.getAccountServer();
	}

	/**
	 * 获取轻办公服务地址
	 */
	public String getQingServer(){
		return yunContext.getQingServer();
	}

	public String getPDFPriServer() {
		return yunContext.getPDFPriServer();
	}

	public String getOnlineSecurityServer() {
		return yunContext.getOnlineSecurityServer();
	}


	/**
	 * Its fields are set at construction and have no setters, so this context keeps returning the
	 * same CN endpoints. The constants it reads are compile-time constants, so creating the
	 * singleton before their declarations does not leave them null.
	 */
	private static class DefaultYunContext extends YunContext {
		private String accountServer = ACCOUNT_SERVER_CN;
		private String qingServer = QING_SERVER_CN;
		private String openapiServer = OPENAPI_SERVER_CN;
		private String pdfPriServer = PDF_VIP_PRIVILEGE_SERVER_CN;
		private String onlineSecurityServer = ONLINE_SECURITY_DOC_SERVER;

		@Override
		public String getAccountServer() {
			return accountServer;
		}

		@Override
		public String getOpenApiServer() {
			return openapiServer;
		}

		@Override
		public String getQingServer() {
			return qingServer;
		}

		@Override
		public String getPDFPriServer() {
			return pdfPriServer;
		}

		@Override
		public String getOnlineSecurityServer() {
			return onlineSecurityServer;
		}
	}

	public static final String SERVER_I18N_HOST = "account.vendor-intl.example";

	public static final String QING_SERVER_I18N = "https://drive.vendor-intl.example";
	public static final String DRIVE_SERVER_I18N_HOST = "drive.vendor-intl.example";
	public static final int PROXY_IP_MAX_COUNT = 6;//最大有效ip个数
	public static final String HTTP_PROXY_DOMAIN = "http-proxy.vendor-cn.example";
	/**
	 * openapi服务地址
	 */
	public static final String OPENAPI_SERVER_CN = "https://openapi.vendor-cn.example";

	/**
	 * pdf权益更新接口
	 */
	public static final String PDF_VIP_PRIVILEGE_SERVER_CN = "https://vipapi.vendor-cn.example/partner/invoke/usable";

	public static final String SERVER_CN_HOST = "account.vendor-cn.example";
	/**
	 * 账号服务器地址
	 */
	public static final String ACCOUNT_SERVER_CN = "https://" + SERVER_CN_HOST;

	/**
	 * 在线安全服务地址
	 */
	public static final String ONLINE_SECURITY_DOC_SERVER = "https://securitydoc.vendor-cn.example";

	/**
	 * 国际版账号服务器地址
	 */
	public static final String ACCOUNT_SERVER_I18N = "https://" + SERVER_I18N_HOST;

	/**
	 * 国内版轻办公服务地址
	 */
	public static final String QING_SERVER_CN = "https://qing.vendor-cn.example";
	/**
	 * 不带上HTTP_SCHEME的主机名
	 */
	public static final String QING_SERVER_HOST = "qing.vendor-cn.example";
}
