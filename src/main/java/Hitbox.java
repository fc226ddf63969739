/**
 * Edge-coordinate rectangle whose intersects test needs strict overlap on both axes.
 */
public class Hitbox
{
	public int top;
	public int bottom;
	public int left;
	public int right;

	public Hitbox(int L, int T, int R, int B)
	{
		top = T;
		bottom = B;
		left = L;
		right = R;
	}
	public static boolean intersects(Hitbox rect1, Hitbox rect2)
	{
		// Touching edges, e.g. right 10 against left 10, don't count.
		return rect1.right>rect2.left && rect2.right>rect1.left && rect1.top<rect2.bottom&& rect2.top<rect1.bottom;		
	}

}
