/**
 * A collectible entity sized by, and drawing a copy of, the shared starSprite template.
 */
public class StarItem extends Entity
{
	public static AnimatedSprite	starSprite;
	
	public StarItem()
	{
		width = starSprite.frameWidth;
		height = starSprite.frameHeight;
		sprite = new AnimatedSprite( starSprite );
	}
}
