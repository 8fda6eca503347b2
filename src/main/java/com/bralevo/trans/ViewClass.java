package com.bralevo.trans;

 /**
  * ViewClass provides a tag-interface indicating that a class is to be treated as a view.
  */
 public interface ViewClass
 {}
