/*
 * Holds a <frame> element's name and optional src file. validate depends on the frame's position:
 * the last frame of a frameset must not have src, and every other frame needs a src naming an
 * existing regular file.
 */
package ilog.tools.index.ant.types;

import java.io.File;

import org.apache.tools.ant.BuildException;

/**
 * This class implements the <frame> nested element tag.
 */
public class Frame {

	public String name = null;
	public File src = null;

	public void setName(String name) {
		this.name = name.trim();
	}

	public void setSrc(File src) {
		this.src = src;
	}

	public final boolean hasSrc() {

		if (src != null)
			return true;

		return false;
	}

	/**
	 * isLast comes from Frameset.validate. With three frames, frames 0 and 1 must have src and
	 * frame 2 must not.
	 */
	public final void validate(final boolean isLast) {

		if (name == null) {
			throw new BuildException("the 'name' attribute is required.");
		} else if (name.length() == 0) {
			throw new BuildException("the 'name' attribute is empty.");
		}
		if (isLast) {
			if (hasSrc()) {
				throw new BuildException("the 'src' attribute is forbidden on"
						+ " the last <frame> child element of a <frameset>"
						+ " element.");
			}
		} else {
			if (!hasSrc()) {
				throw new BuildException("the 'src' attribute is required.");
			} else {
				if (!src.exists()) {
					throw new BuildException("Error: 'src' " + src
							+ " does not exist.");
				}
				if (!src.isFile()) {
					throw new BuildException("Error: 'src' " + src
							+ " is not a file.");
				}
			}
		}
	}
}
