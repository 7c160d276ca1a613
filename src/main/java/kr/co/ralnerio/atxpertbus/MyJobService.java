package kr.co.ralnerio.atxpertbus;

import d.c.a.q;

public class MyJobService extends q {}
