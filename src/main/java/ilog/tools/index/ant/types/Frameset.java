/*
 * Holds a <frameset> element's declared frame count and its nested frames. validate requires the
 * frames attribute to be 2 or 3 and to equal the number of nested frames, then validates each
 * frame and tells it whether it is the last one.
 */
package ilog.tools.index.ant.types;

import java.util.ArrayList;
import java.util.List;

import org.apache.tools.ant.BuildException;

/**
 *  This class implements the <frameset> tag.
 */
public class Frameset {

	public int framesCount = 0;
	/**
	 * Tells an unset frames attribute apart from an explicit value, since framesCount defaults to
	 * 0.
	 */
	public boolean framesSet = false;
	public List frameList = new ArrayList();

	public void setFrames(int framesCount) {
		this.framesCount = framesCount;
		framesSet = true;
	}

	public void addFrame(Frame frame) {
		frameList.add(frame);
	}

	public final Frame getFrame(int index) {
		return (Frame) frameList.get(index);
	}

	public final void validate() {

		if (!framesSet) {
			throw new BuildException("the 'frames' attribute is required.");
		} else if (framesCount != 2 && framesCount != 3) {
			throw new BuildException(
					"the 'frames' attribute value must either be 2 or 3.");
		} else if (frameList.size() == 0) {
			throw new BuildException("the <frameset> element must contain"
					+ " <frame> elements.");
		} else if (framesCount != frameList.size()) {
			throw new BuildException("the 'frames' attribute value and the"
					+ " number of nested <frame> elements must match.");
		}
		// For frames=2 with two children, child 0 is checked with isLast false and child 1 with
		// isLast true.
		for (int i = 0; i < frameList.size(); ++i)
			getFrame(i).validate(i == frameList.size() - 1);
	}
}
