/*
 * Unchecked exception that keeps its cause in its own field and returns it from getCause. The
 * no-argument and message-only constructors leave the cause null.
 */
package com.privavik.eclipse.code.common;

public class PrivavikCoreRTException
  extends RuntimeException
{
  private Throwable cause;
  
  public PrivavikCoreRTException() {}
  
  public PrivavikCoreRTException(String message)
  {
    super(message);
  }
  
  public PrivavikCoreRTException(String message, Throwable cause)
  {
    super(message);
    this.cause = cause;
  }
  
  public PrivavikCoreRTException(Throwable cause)
  {
    super(cause.getMessage());
    this.cause = cause;
  }
  
  @Override
  public Throwable getCause()
  {
    return this.cause;
  }
}
