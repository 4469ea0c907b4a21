/*
 * Login result holding the worker's password, which can be set afterwards, and the token the
 * server returned.
 */
package symevan.cn.SewerCover.bean;

/**
 * 登陆的工作人员，服务器返回的用户信息
 */
public class User {
	private String password;
	private String token;

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getToken() {
		return token;
	}
}
