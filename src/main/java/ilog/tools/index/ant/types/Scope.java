/*
 * Holds a <scope> label and a primary flag that defaults to true. validate requires the trimmed
 * label to be present and non-empty.
 */
package ilog.tools.index.ant.types;

import org.apache.tools.ant.BuildException;

/**
 * This class implements the <scope> nested element tag.
 */
public class Scope {

	public String label = null;
	public boolean primary = true;

	public void setLabel(String label) {
		this.label = label.trim();
	}

	public void setPrimary(boolean primary) {
		this.primary = primary;
	}

	public final void validate() {

		if (label == null)
			throw new BuildException("the 'label' attribute is required.");

		if (label.length() == 0)
			throw new BuildException("the 'label' attribute is empty.");
	}
}
