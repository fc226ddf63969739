/**
 * Actor that jitters sideways: every second update advances patternIndex through seven steps and
 * shifts posX by moveDeltas, a net -1 per cycle. A touch pushes PlayerState.playerX by
 * scoreDeltas, clamped at 0, and vibrates without removing it; it leaves once its right edge is
 * behind Game.pointerY.
 */
public class Torpedo extends GameObject {
	
	public int patternIndex;
	public int tickCounter;
	public static int moveDeltas[] = 
        {-1, -2, -3, -1, 2, 3, 1};
    public static int scoreDeltas[] = 
        {-3, 2, 4, -7, -2, 5, -3};
	
	public Torpedo() {
		width = torpedoSprite.frameWidth;
	    height = torpedoSprite.frameHeight;
	    image = new AnimatedSprite(torpedoSprite);
	}
	
	public boolean onTouch() {
		PlayerState.playerX += scoreDeltas[patternIndex];
        if(PlayerState.playerX < 0)
            PlayerState.playerX = 0;
        Game.vibrate(10);
        return false;
	}
	
	public boolean update() {
		tickCounter++;
        if(tickCounter == 2) {
            tickCounter = 0;
            patternIndex++;
            if(patternIndex == 7)
                patternIndex = 0;
            posX += moveDeltas[patternIndex];
        }
        if(posX + width < Game.pointerY)
            return true;
        return false;
	}

	public static AnimatedSprite torpedoSprite;
	
}
