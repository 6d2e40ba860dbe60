/*
 * Extends Ant's FileSet for the <indexfiles> element. path sets the scan base directory and is
 * also kept as a string for building file paths. It also gathers nested filters, exactly one
 * frameset, and scopes. validate must run before getPrimaryScope or secondaryScopes give results,
 * since validateScopes is what splits scopes into those two lists.
 */
package ilog.tools.index.ant.types;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.FileSet;

/**
 * This class implements the <indexfiles> tag.
 */
public class IndexFiles extends FileSet {

	public String path = null;
	public List filters = new ArrayList();
	public List framesets = new ArrayList();
	public List scopes = new ArrayList();
	public List primaryScopes = new ArrayList();
	public List secondaryScopes = new ArrayList();

	public void setPath(String pathStr) throws BuildException {
		this.path = pathStr;
		// Makes the path the base directory of the inherited FileSet, so include patterns are
		// matched under it.
		setDir(new File(pathStr));
	}

	public final String resolvePath(Project project) {
		String returnValue = null;
		// When the element is used as a reference, the path comes from the referenced IndexFiles;
		// Ant's getCheckedRef throws if the target is not an IndexFiles.
		if (isReference()) {
			IndexFiles ref = (IndexFiles) getCheckedRef(IndexFiles.class,
				    "indexed files");
			returnValue = ref.resolvePath(project);
		} else {
			returnValue = path;
		}
		return returnValue;
	}

	public void addFilter(Filter theFilter) {
		filters.add(theFilter);
	}

	public void addFrameset(Frameset frameset) {
		framesets.add(frameset);
	}

	/**
	 * Meaningful only after validateFrameset has ensured there is exactly one frameset.
	 */
	public final Frameset getFrameset() {
		return (Frameset) framesets.get(0);
	}

	public void addScope(Scope scope) {
		scopes.add(scope);
	}

	/**
	 * Returns null when no scope is primary; validateScopes guarantees there is at most one.
	 */
	public final Scope getPrimaryScope() {

		if (primaryScopes.size() == 0)
			return null;

		return (Scope) primaryScopes.get(0);
	}

	public final void validate() {

		validatePath();
		validateFilters();
		validateFrameset();
		validateScopes();
	}

	public final void validatePath() {

		if (path == null)
			throw new BuildException("the 'path' attribute is required.");
	}

	public final void validateFilters() {

		Filter theFilter = null;

		if (filters.size() > 0) {
			for (int i = 0; i < filters.size(); ++i) {
				theFilter = (Filter) filters.get(i);
				theFilter.validate();
			}
		}
	}

	public final void validateFrameset() {

		if (framesets.size() == 0) {
			throw new BuildException("the <indexfiles> element must"
					+ " contain 1 <frameset> element.");
		} else if (framesets.size() > 1) {
			throw new BuildException("the <indexfiles> element can only"
					+ " contain 1 <frameset> element.");
		}
		getFrameset().validate();
	}

	public final void validateScopes() {

		Scope theScope = null;

		if (scopes.size() > 0) {
			for (int i = 0; i < scopes.size(); ++i) {
				theScope = (Scope) scopes.get(i);
				theScope.validate();
				// Scope.primary defaults to true, so any scope without primary="false" is primary,
				// and two such scopes fail the check below.
				if (theScope.primary)
					primaryScopes.add(theScope);
				else
					secondaryScopes.add(theScope);
			}
			if (primaryScopes.size() > 1) {
				throw new BuildException("the <indexfiles> element can"
						+ " only contain 1 primary <scope> element.");
			}
		}
	}
}
