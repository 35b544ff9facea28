/**
 * Holds one numbered object's position, grid cell and flags for its screen.
 */
final class Sprite
{

	Sprite(GameScreen owner, int id)
	{
		this.owner = owner;
		active = true;
		this.id = id;
	}

	int id;
	int x;
	int y;
	int row;
	int column;
	boolean active;
	boolean visible;
  final GameScreen owner;
}
