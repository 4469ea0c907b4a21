/*
 * Serializable record of one manhole cover with getters only. The fields are filled from outside,
 * for example by Gson through reflection as MapTest does, and being Serializable lets a cover
 * travel as an Intent extra.
 */
package symevan.cn.SewerCover.bean;

import java.io.Serializable;

/**
 * 井盖信息
 */
public class SewerCover implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String street;
	/**
	 * Both coordinates are strings; MapTest shows addY ending up as the camera latitude and addX
	 * as the longitude.
	 */
	private String addX;// 经度
	private String addY;// 纬度
	private String handleState;// 0 正常，1 待处理，2 处理中
	private String errorDetail;
	private String updateUser;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getStreet() {
		return street;
	}

	public String getAddX() {
		return addX;
	}

	public String getAddY() {
		return addY;
	}

	public String getHandleState() {
		return handleState;
	}

	public String getErrorDetail() {
		return errorDetail;
	}

	public String getUpdateUser() {
		return updateUser;
	}
}
