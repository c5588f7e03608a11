/*
 * Builds a legacy graph window that is empty or loaded from file names, URLs or a vertex string.
 * Each constructor sizes and shows the frame first, then loads data through the inherited init and
 * plot methods.
 */
package com.beldavo.rxg2dlegacyimpl;

import java.net.URL;

import javax.swing.WindowConstants;

public class Graph2DWindow extends rg2d {


	/**
	 * The constructor ends by setting HIDE_ON_CLOSE, and this later call replaces it with
	 * DISPOSE_ON_CLOSE.
	 */
	public static void main(String[] args){
		new Graph2DWindow(args).setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
	}

	public Graph2DWindow(){
		setBounds(0,0,770,620);
		setVisible(true);
		// A SecurityException from setting the close operation or from init is ignored, and the
		// window stays shown as far as it was set up.
		try{
			setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			init(new String[0]);
		}catch(SecurityException e){}
	}

	public Graph2DWindow(String[] filename){

		setBounds(0,0,770,620);
		setVisible(true);

		// line_N_splitted gets one zero entry per file, while the single-file constructors start
		// it at {1}.
		file_N=filename.length;
		this.filename= new String[file_N];
		for(int fi=0;fi<file_N;fi++)this.filename[fi]=filename[fi];
		line_N_splitted = new int[file_N];

		setBounds(0,0,770,620);
		init(filename);
		setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
	}

	public Graph2DWindow(String file){
		setBounds(0,0,770,620);
		setVisible(true);

		file_N=1;
		this.filename=new String[1]; this.filename[0]=file;
		line_N_splitted = new int[] {1};

		setBounds(0,0,770,620);
		init(new String[]{file});
		setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
	}


	/**
	 * URL input takes a different path from file names: the no-argument init, then plotFile, then
	 * an explicit title, start and graphResize.
	 */
	public Graph2DWindow(URL[] fileurl){
		setBounds(0,0,695,604);
		setVisible(true);

		file_N=fileurl.length;
		this.filename= new String[file_N];
		for(int fi=0;fi<file_N;fi++)this.filename[fi]=fileurl[fi].toString();
		line_N_splitted = new int[file_N];
		String fname= "";

		for(int fi=0;fi<file_N;fi++){
			// Each URL is followed by a space, so URLs a and b give the title "a b  /" plus
			// version.
			fname += fileurl[fi].toString();
			fname += " ";
		}

		init();
		plotFile(fileurl);

		this.setTitle(fname +" /"+ this.version);
		this.start();
		setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
		setBounds(0,0,770,620);
		graphResize();
	}


	public Graph2DWindow(URL url){
		setBounds(0,0,695,604);
		setVisible(true);

		file_N=1;
		this.filename= new String[] {url.toString()};
		line_N_splitted = new int[] {1};

		init();
		plotFile(url);

		this.setTitle(url.toString() +" /" + this.version);
		this.start();
		setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
		setBounds(0,0,770,620);
		graphResize();
	}

	public Graph2DWindow(String s, String filename){
		setBounds(0,0,695,604);
		setVisible(true);

		// EXIT_ON_CLOSE is in force only while the string loads, because HIDE_ON_CLOSE replaces it
		// after start.
		setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		
		this.filename = new String[1]; this.filename[0]=filename;
		line_N_splitted = new int[] {1};

		init();
		plotVertexString(s, filename);

		this.setTitle(filename +" /"+ this.version);
		this.start();
		setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
		setBounds(0,0,770,620);
		graphResize();
	}



}
