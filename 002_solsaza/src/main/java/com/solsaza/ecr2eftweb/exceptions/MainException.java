/*
 * Throwable that carries a wrapped throwable and a LogEntity as public fields; the wrapped one is
 * not passed to the superclass constructor, so getCause does not return it.
 */
package com.solsaza.ecr2eftweb.exceptions;

import com.solsaza.ecr2eftweb.log.LogEntity;

public class MainException extends Throwable{
    private static final long serialVersionUID = -6798205970302852142L;
	public Throwable ex;
    public LogEntity logEntity;

   public MainException(Throwable ex, LogEntity logEntity){
       this.ex = ex;
       this.logEntity = logEntity;
   }


}
