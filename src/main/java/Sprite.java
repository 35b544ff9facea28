final class Sprite
{

	Sprite(GameScreen gamescreen, int i)
	{
		this.owner = gamescreen;
		active = true;
		id = i;
	}

	int id;
	int x;
	int y;
	int width;
	int height;
	boolean active;
	boolean visible;
  final GameScreen owner;
}
