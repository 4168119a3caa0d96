package ralvabex.shared;

import ralvabex.core.ReusableAtomicBehavior;

/**
 * This behavior can be parameterized with a command line which would be used to
 * start an external application (eg. Notepad, Excel, Browser etc.)
 */

public class ExternalAppStarterBehavior extends ReusableAtomicBehavior
{

  @Override
  public void action()
  {
    String exe = getParameterValue("startExternal");
    // Throws if the parameter is missing
    exe.equals("");
    try
    {
      Runtime.getRuntime().exec(exe);
    }
    catch (Throwable e)
    {
      e.printStackTrace();
      success = false;
    }
  }

}
