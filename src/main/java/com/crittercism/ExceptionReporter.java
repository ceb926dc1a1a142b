package com.crittercism;

import com.crittercism.app.Crittercism;

final class ExceptionReporter
  implements Runnable
{
  Exception localException = null;

  public ExceptionReporter(NewFeedbackCreateActivity context, Exception localException2) {
    this.localException = localException2;
  }

  public final void run()
  {
    try
    {
      Crittercism.getInstance().reportException(this.localException);
      return;
    }
    catch (Exception localException2)
    {
    }
  }
}
