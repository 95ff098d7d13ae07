package kr.valdarix.andro2d.event;

/**
 * 
 * IME 의 입력을 받기 위한 Eventlistener
 * 
 */
public interface TextInputListener {

	/**
	 * Receives committed IME text along with the new cursor position.
	 */
	public boolean onCommitText(CharSequence text, int newCursorPosition);
}
