/*
 * Tree node preset as root: id 0, level -1, label "Root".
 */
package app.selranix;

public class RootNode extends TreeNode {
	public RootNode()
	{
		this.setId(0);
		this.setLevel(-1);
		this.setLabel("Root");
	}
}
