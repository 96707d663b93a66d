package com.ibm.dltj.fst;

/**
 * DLT network node constants.
 *
 * @see Node
 */

abstract class _NetDefs {
   /** @category internal*/
   static private final String COPYRIGHT =
         "\n\n"                                             +
         "(C) Copyright Example Vendor 2003, 2009.\n\n";

   /** @category internal*/
   static String getCopyright() {return COPYRIGHT;}

   /** @category internal common*/
   static final int ILLEGAL_POSITION=-1;

   /* Types of node. */
   /** @category internal*/
   static final int DLT_NODE_LSEARCH           = 0x01;
   /** @category internal */
   static final int DLT_NODE_BSEARCH           = 0x02;
   /** @category internal */
   static final int DLT_NODE_TABLE             = 0x03;
   /** @category internal */
   static final int DLT_NODE_CHAIN           = 0x04;
   /** @category internal */
   static final int DLT_NODE_GLOSS             = 0x05;
   /** @category internal */
   static final int DLT_NODE_PTR_GLOSS         = 0x06;
   /** @category internal */
   static final int DLT_NODE_T_TABLE           = 0x07;
   /** @category internal */
   static final int DLT_NODE_FORK              = 0x08;
   /** @category internal */
   static final int DLT_NODE_UNDEF             = 0x09;

   /** @category internal*/
   static final int DLT_NODE_INVALID_BUDDY     = 0xfe;
   /** @category internal*/
   static final int DLT_NODE_INVALID           = 0xff;
}
