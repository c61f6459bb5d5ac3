package unnamed;

/*
* RunnableTask
*/

public interface RunnableTask extends Runnable
{ 
}
