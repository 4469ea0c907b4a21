/*
 * A cover received by push, with every field of SewerCover and nothing added.
 */
package symevan.cn.SewerCover.bean;

/**
 * 推送来的异常井盖
 */
public class ErrorSewer extends SewerCover {
	private static final long serialVersionUID = 1L;
}
