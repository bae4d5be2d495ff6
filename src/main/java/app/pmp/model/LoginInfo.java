/*
 * Mutable holder for login fields: id, name, password and a param string whose form depends on the
 * send mode.
 */
package app.pmp.model;

/**
 * 登陆认证实体
 */
public class LoginInfo {
	private String id;
	private String name;
	private String password;
	private String param;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getParam() {
		return param;
	}

	/**
	 * The getPwd/setPwd pair reads and writes the password field.
	 */
	public String getPwd() {
		return password;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setParam(String param) {
		this.param = param;
	}

	public void setPwd(String pwd) {
		this.password = pwd;
	}

}
