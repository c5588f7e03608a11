/*
 * Turns command-line arguments into actions on the graph object. parseCommands fills a
 * ParsedCommandContainer, validateOptionValueExistances checks that option values are present, and
 * validateAndSupplementOptionValues checks those values and rewrites paths into normalised
 * absolute form. These three must run in that order, because the last one dereferences values that
 * only the middle one guarantees are non-null. processCommands then either prints help or a
 * version and exits, or it loads a configuration, opens the data files and exports an image.
 * Argument errors exit with code 2, and a failed load or export exits with code 1 only when --quit
 * is given.
 */
package com.beldavo.rxg2dlegacyimpl;

import com.beldavo.graph2d.BeldavoGraph2D;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

// コマンドライン処理用クラスです。
public class Graph2DCommandController {

	/**
	 * Receives every loading, export and wait call made by processCommands. It is set once by the
	 * constructor.
	 */
	private final BeldavoGraph2D graph2D;
	
	// 言語が日本語かどうか（デフォルトロケールから判定）
	static boolean isJapanese;
	static {
		Locale locale = Locale.getDefault();
		// The locale matches when its language is "ja" or its country is "jp", ignoring case. For
		// example, an English-language locale with country JP still gets Japanese messages.
		isJapanese = (locale.getLanguage() != null && locale.getLanguage().toLowerCase().equals("ja"))
				|| (locale.getCountry() != null && locale.getCountry().toLowerCase().equals("jp"));
	}
	
	// 改行用文字列（SystemPropertyのline.separatorから取得）
	private static String EOL = System.getProperty("line.separator");

	// エラーメッセージを標準エラー出力に出す
	private static void err(String message) {
		// The prefix is printed with print and the message with println, so both appear on one
		// line of standard error.
		if (isJapanese) {
			System.err.print("エラー: ");
		} else {
			System.err.print("Error: ");
		}
		System.err.println(message);
	}
	/**
	 * The argument checks call this with code 2 and the help path calls it with code 0. The
	 * version path and --quit call System.exit directly instead.
	 */
	private static void exit(int exitCode) {
		System.exit(exitCode);
	}
	
	// コマンドラインの解析結果を保持するクラス
	private class ParsedCommandContainer {

		public boolean isDirSpecified = false; // 基準ディレクトリを指定する（data/config/saveimgなどの相対パスの基準になる）
		/**
		 * This stays null when --dir is the last argument. After validation it holds the
		 * normalised directory path.
		 */
		public String dirPath = null;
		
		public boolean isConfigSpecified = false; // アプリ設定ファイルを読み込む
		public String configFilePath = null; // 設定ファイルのパス

		public boolean isSaveimgSpecified = false; // グラフ像を画像ファイルとして保存する
		/**
		 * This starts as the raw argument. Validation replaces it with a normalised path, resolved
		 * against --dir when the argument is relative.
		 */
		public String saveimgFilePath = null; 

		public boolean isQuickSpecified = false; // 保存済みクイック設定から設定ファイルを読み込む
		/**
		 * This starts as a bare name. Validation replaces it with the normalised path of that name
		 * inside the quick-setting folder.
		 */
		public String quickFilePath = null; // 設定ファイルのパス

		public boolean isImgqualSpecified = false; // 画像ファイルの品質を指定
		/**
		 * This is the raw text after --imgqual. It is parsed into imgqualRatio only during
		 * validation.
		 */
		public String imgqualText = null;
		/**
		 * This stays NaN until validation parses it. processCommands reads it only when
		 * isImgqualSpecified is set.
		 */
		public double imgqualRatio = Double.NaN; // 画像ファイルの品質（0.0～1.0、または1.0～100.0）
		
		public boolean isOverwriteSpecified = false; // 既存ファイルへの上書きを確認なしで許可する
		public boolean isQuitSpecified = false; // 全コマンド実行後に終了する
		public boolean isHelpSpecified = false; // コマンドラインのヘルプを出力
		public boolean isVersionSpecified = false; // バージョン情報を出力

		/**
		 * Every argument that matches no option name lands here, including stray words. Validation
		 * later rejects entries that start with "-" or that do not exist.
		 */
		public List<String> dataFilePathList = new ArrayList<String>(); // データファイルのパス

		/**
		 * This prints the parsed ratio, not the original text, and lists data files last. For
		 * example, "--quit a.csv" gives "--quit a.csv ".
		 */
		public String dump() { // デバッグ用に内容を文字列化する
			String dump = "";
			if (isDirSpecified) { dump += ("--dir ");      dump += (dirPath + " ");         }
			if (isConfigSpecified) { dump += ("--config ");  dump += (configFilePath + " "); }
			if (isQuickSpecified) { dump += ("--quick ");   dump += (quickFilePath + " ");  }
			if (isSaveimgSpecified) { dump += ("--saveimg "); dump += (saveimgFilePath + " ");   }
			if (isImgqualSpecified) { dump += ("--imgqual "); dump += (imgqualRatio + " ");   }
			if (isOverwriteSpecified) { dump += ("--overwrite "); }
			if (isQuitSpecified) { dump += ("--quit "); }
			if (isHelpSpecified) { dump += ("--help "); }
			if (isVersionSpecified) { dump += ("--version "); }
			for (String dataFile: dataFilePathList) { dump += (dataFile + " "); }
			return dump;
		}
	}
	
	/**
	 * The controller keeps the given graph object for the lifetime of all command processing.
	 */
	public Graph2DCommandController(BeldavoGraph2D graph2D) {
		this.graph2D = graph2D;
	}

	/**
	 * Any stage can end the JVM: argument errors exit before anything is loaded, and help or
	 * version exits with 0. Loading runs in a fixed order of configuration, then data files, then
	 * image export, so the exported image reflects what was loaded. An IOException in a stage is
	 * printed and recorded, but later stages still run. Without --quit the method returns once
	 * export is requested.
	 */
	public void processCommands(String[] args) {

		ParsedCommandContainer commands = this.parseCommands(args); // コマンド解析を実行
		this.validateOptionValueExistances(commands); // 指定漏れ（あるはずの部分に値が無いものなど）の有無を確認
								
		this.validateAndSupplementOptionValues(commands); // 有無の確認に合格した値について、指定内容の有効性を確認、および、絶対パス化など必要な補完を実施

		// Helpオプションの指定を確認した場合は、コマンドラインのヘルプを出力して終わる
		if (commands.isHelpSpecified) {
			// Help is checked only after validation. So "--help --config", where --config has no
			// value, still exits with code 2 instead of printing help. Help also wins over
			// --version because it exits first.
			String helpMessage = "";
			if (isJapanese) {
				helpMessage += ("" + EOL);
				helpMessage += (" - BELDAVO Graph 2D / コマンドラインモード -" + EOL);
				helpMessage += ("" + EOL);
				helpMessage += (" * コマンドラインの構文:" + EOL);
				helpMessage += ("" + EOL);
				helpMessage += ("    ring2d   --option1 value1 ... --optionN valueN   dataFile1 ... dataFileN" + EOL);
				helpMessage += ("" + EOL);
				helpMessage += (" * 使用例:" + EOL);
				helpMessage += ("" + EOL);
				helpMessage += ("    ring2d   exam_data.csv" + EOL);
				helpMessage += ("    (データファイル \"exam_data.csv\" をプロットします。)" + EOL);
				helpMessage += ("" + EOL);
				helpMessage += ("    ring2d   --config exam_config.ini  --saveimg exam_image.png  exam_data.csv" + EOL);
				helpMessage += ("    (設定ファイル \"exam_config.ini\" を読み込んで \"exam_data.csv\" をプロットし、画像を \"exam_image.png\" に保存します。)" + EOL);
				helpMessage += ("" + EOL);
				helpMessage += ("    ring2d   --quick QuickSetting1.ini  --saveimg exam_image.png  exam_data.csv" + EOL);
				helpMessage += ("    (上記の \"exam_config.ini\" の代わりに、\"BeldavoGraph2DQuickSetting\" フォルダ内の設定 \"QuickSetting1.ini\" を読み込みます。)" + EOL);
				helpMessage += ("" + EOL);
				helpMessage += ("    ring2d   --quick QuickSetting1.ini  --saveimg exam_image.png  --quit  exam_data.csv" + EOL);
				helpMessage += ("    (上記に加えて、画像出力の完了後に BELDAVO Graph 2D を終了します。)" + EOL);
				helpMessage += ("" + EOL);
				helpMessage += (" * オプション:" + EOL);
				helpMessage += ("" + EOL);
				helpMessage += ("    --config <configFile>" + EOL);
				helpMessage += ("        設定ファイルを読み込みます。" + EOL);
				helpMessage += ("        値には、ファイル名か、またはカレントディレクトリから見た相対パスを指定してください。" + EOL);
				helpMessage += ("" + EOL);
				helpMessage += ("    --quick <configFile>" + EOL);
				helpMessage += ("        \"BeldavoGraph2DQuickSetting\" フォルダ内から設定ファイルを読み込みます。" + EOL);
				helpMessage += ("        値には、設定ファイルの名前を指定してください。" + EOL);
				helpMessage += ("" + EOL);
				helpMessage += ("    --saveimg <imageFile>" + EOL);
				helpMessage += ("        グラフを画像ファイルに保存します。" + EOL);
				helpMessage += ("        値には、ファイル名か、またはカレントディレクトリから見た相対パスを指定してください。" + EOL);
				helpMessage += ("" + EOL);
				helpMessage += ("    --imgqual <imageFile>" + EOL);
				helpMessage += ("        画像ファイルの品質を設定します。" + EOL);
				helpMessage += ("        値には、0.0 から 1.0 の範囲の数値か、またはパーセント単位で 1.0 から 100.0 までの値を指定してください。" + EOL);
				helpMessage += ("" + EOL);
				helpMessage += ("    --overwrite" + EOL);
				helpMessage += ("        ファイルの上書きを、確認なしで行います。" + EOL);
				helpMessage += ("" + EOL);
				helpMessage += ("    --quit" + EOL);
				helpMessage += ("        他の全てのコマンドを処理した後に、BELDAVO Graph 2D を終了します。" + EOL);
				helpMessage += ("" + EOL);
				helpMessage += ("    --version" + EOL);
				helpMessage += ("        BELDAVO Graph 2D のバージョンを表示します。" + EOL);
				helpMessage += ("" + EOL);
				helpMessage += ("    --help" + EOL);
				helpMessage += ("        このメッセージを表示します。" + EOL);
				helpMessage += ("" + EOL);
     		
			} else {
				helpMessage += ("" + EOL);
				helpMessage += (" - BELDAVO Graph 2D / Command Line Mode -" + EOL);
				helpMessage += ("" + EOL);
				helpMessage += (" * Syntax of Command Lines:" + EOL);
				helpMessage += ("" + EOL);
				helpMessage += ("    ring2d   --option1 value1 ... --optionN valueN   dataFile1 ... dataFileN" + EOL);
				helpMessage += ("" + EOL);
				helpMessage += (" * Example:" + EOL);
				helpMessage += ("" + EOL);
				helpMessage += ("    ring2d   exam_data.csv" + EOL);
				helpMessage += ("    (Plot the data file \"exam_data.csv\".)" + EOL);
				helpMessage += ("" + EOL);
				helpMessage += ("    ring2d   --config exam_config.ini  --saveimg exam_image.png  exam_data.csv" + EOL);
				helpMessage += ("    (Load the config file \"exam_config.ini\" and plot \"exam_data.csv\", then save \"exam_image.png\")" + EOL);
				helpMessage += ("" + EOL);
				helpMessage += ("    ring2d   --quick QuickSetting1.ini  --saveimg exam_image.png  exam_data.csv" + EOL);
				helpMessage += ("    (Instead of \"exam_config.ini\", load \"QuickSetting1.ini\" from \"BeldavoGraph2DQuickSetting\" folder.)" + EOL);
				helpMessage += ("" + EOL);
				helpMessage += ("    ring2d   --quick QuickSetting1.ini  --saveimg exam_image.png  --quit  exam_data.csv" + EOL);
				helpMessage += ("    (In addition to the previous example, quit the application after saving the image file.)" + EOL);
				helpMessage += ("" + EOL);
				helpMessage += (" * Options:" + EOL);
				helpMessage += ("" + EOL);
				helpMessage += ("    --config <configFile>" + EOL);
				helpMessage += ("        Loads the configuration file." + EOL);
				helpMessage += ("        Specify the file name, or the relative file path from the current directory, of the config file." + EOL);
				helpMessage += ("" + EOL);
				helpMessage += ("    --quick <configFile>" + EOL);
				helpMessage += ("        Loads the configuration file stored in BeldavoGraph2DQuickSetting folder (directory)." + EOL);
				helpMessage += ("        Specify the name of the config file." + EOL);
				helpMessage += ("" + EOL);
				helpMessage += ("    --saveimg <imageFile>" + EOL);
				helpMessage += ("        Saves the plotted graph image as the specified image file." + EOL);
				helpMessage += ("        Specify the file name, or the relative file path from the current directory." + EOL);
				helpMessage += ("" + EOL);
				helpMessage += ("    --imgqual <imageFile>" + EOL);
				helpMessage += ("        Sets the quality of the image file." + EOL);
				helpMessage += ("        Specify the numeric value from 0.0 to 1.0, or 1.0 to 100.0 in percentage." + EOL);
				helpMessage += ("" + EOL);
				helpMessage += ("    --overwrite" + EOL);
				helpMessage += ("        Overwrites files without confirmation." + EOL);
				helpMessage += ("" + EOL);
				helpMessage += ("    --quit" + EOL);
				helpMessage += ("        Quits BELDAVO Graph 2D after" + "when all the other commands are processed." + EOL);
				helpMessage += ("" + EOL);
				helpMessage += ("    --version" + EOL);
				helpMessage += ("        Displays the version of BELDAVO Graph 2D." + EOL);
				helpMessage += ("" + EOL);
				helpMessage += ("    --help" + EOL);
				helpMessage += ("        Displays this message." + EOL);
				helpMessage += ("" + EOL);
			}
			System.out.println(helpMessage);
			exit(0); // 正常に終了

		}

		// Versionオプションの指定を確認した場合は、バージョンを出力して終わる
		if (commands.isVersionSpecified) {		
			// This scans the process working directory, not the --dir folder, for a .bat file
			// whose name carries the version.
			for (String fileName: new File(".").list()) {
				if (fileName.startsWith("BeldavoGraph2D_") && fileName.endsWith(".bat")) {
					// The version is the part of the script name between the prefix and ".bat".
					// For example, "BeldavoGraph2D_5.6.bat" gives "5.6". The first matching file
					// in the listing wins.
					String version = fileName.substring("BeldavoGraph2D_".length(), fileName.length() - ".bat".length());
					System.out.println("BELDAVO Graph 2D Ver." + version);
					System.exit(0);
				}
				if (fileName.startsWith("BELDAVO_Graph_2D_") && fileName.endsWith(".bat")) { // 旧名称の場合
					String version = fileName.substring("BELDAVO_Graph_2D_".length(), fileName.length() - ".bat".length());
					System.out.println("BELDAVO Graph 2D Ver." + version);
					System.exit(0);
				}
			}
			
			// 新旧両方のbatファイルが見つからない場合は、未知のバージョンだという旨を表示して終わる。
			System.out.println("BELDAVO Graph 2D Ver.?.?.?");
			System.exit(0);
		}
		
		// ディレクトリ（カレント）を変更
		if (commands.isDirSpecified) {
			// 未実装
		}
		
		// アプリ設定を読み込む（ファイル指定）
		boolean failed = false;
		// At most one of --config and --quick reaches this point, because giving both already
		// exited with code 2. So only one configuration file is loaded per run.
		if (commands.isConfigSpecified) {
			// A load failure is printed and processing goes on with the data files and the image
			// export, but --quit then ends with code 1.
			try {
				this.graph2D.loadConfigurationFile(new File(commands.configFilePath));
			} catch (IOException e) {
				e.printStackTrace();
				failed = true;
			}
		}
				
		// 指定にマッチするクイック設定ファイルの設定を読み込む（ファイル指定）
		if (commands.isQuickSpecified) {
			
			try {
				// The path was already resolved inside the quick-setting folder and normalised
				// during validation, so it is used as is.
				this.graph2D.loadConfigurationFile(new File(commands.quickFilePath));
			} catch (IOException e) {
				e.printStackTrace();
				failed = true;
			} 		
		}

		// データファイルを読み込む（ファイル指定）
		if (commands.dataFilePathList.size() != 0) {
			
			// パスリスト→Fileリスト変換
			File[] dataFiles = new File[commands.dataFilePathList.size()];
			// The paths are already normalised and absolute, so these File objects no longer
			// depend on --dir or the working directory. Command-line order is kept.
			for (int i=0; i<dataFiles.length; i++) {
				dataFiles[i] = new File(commands.dataFilePathList.get(i));
			}
			
			// All files go to one call, so a single IOException marks the whole batch as failed.
			try {
				graph2D.openDataFiles(dataFiles); // ここですべてのファイルを読み込む
			} catch (IOException e) {
				e.printStackTrace();
				failed = true;
			}
		}

		// グラフ像を画像ファイルとして保存する
		if (commands.isSaveimgSpecified) {
			
			// Without --imgqual the quality is 100.0. A given value passes through unscaled, so
			// both 0.8 and 80 reach exportImageFile exactly as typed.
			double imgqualRatio = 100.0;
			if (commands.isImgqualSpecified) { imgqualRatio = commands.imgqualRatio; }
			
			try {
				// Export still runs even if loading the configuration or the data failed above.
				graph2D.exportImageFile(new File(commands.saveimgFilePath), imgqualRatio);
			} catch (IOException e) {
				e.printStackTrace();
				failed = true;
			}
		}

		// 指定された処理がすべて終わったら終了する
		if (commands.isQuitSpecified) {
			graph2D.getImage(); // コマンド処理完了まで待機する
			// For example, a failed data load combined with --quit exits with 1. Without --quit,
			// control simply returns to the caller.
			System.exit(failed ? 1 : 0);

		}
		
	}
	
	// コマンド行をパースして、各項目の指定有無と値をコンテナに格納して返す
	private ParsedCommandContainer parseCommands(String[] args) {
				
		ParsedCommandContainer container = new ParsedCommandContainer();
		// Option names match ignoring case, so "--QUIT" works, but values keep their case. A
		// value-taking option always consumes the next argument, even one that looks like an
		// option. For example, "--config --quit" stores "--quit" as the config path, which
		// validation later rejects for starting with "-". When such an option is last, the index
		// still jumps by 2, the loop ends, and the value stays null.
		for (int i=0, argNum=args.length; i<argNum; ) {
			String arg = args[i];	
			
			// 各ケースで、消費した引数の数だけインデックスを進める
			if (arg.toLowerCase().equals("--quit")) {
				container.isQuitSpecified = true; // 保持する値はないので、それだけでOK
				i += 0 + 1;
			}
			else if (arg.toLowerCase().equals("--version")) {
				container.isVersionSpecified = true; // 保持する値はないので、それだけでOK
				i += 0 + 1;
			}
			else if (arg.toLowerCase().equals("--help")) {
				container.isHelpSpecified = true; // 保持する値はないので、それだけでOK
				i += 0 + 1;
			}
			else if (arg.toLowerCase().equals("--overwrite")) {
				container.isOverwriteSpecified = true; // 保持する値はないので、それだけでOK
				i += 0 + 1;
			}
			else if (arg.toLowerCase().equals("--dir")) { container.isDirSpecified = true;
				if ((i+1) < argNum) { container.dirPath = args[i+1]; } i += 1 + 1;
			}
			else if (arg.toLowerCase().equals("--saveimg")) { container.isSaveimgSpecified = true;
				// When an option is repeated, the later value overwrites the earlier one. For
				// example, "--saveimg a.png --saveimg b.png" keeps b.png.
				if ((i+1) < argNum) { container.saveimgFilePath = args[i+1]; } i += 1 + 1;
			}
			else if (arg.toLowerCase().equals("--config")) { container.isConfigSpecified = true;
				if ((i+1) < argNum) { container.configFilePath = args[i+1]; } i += 1 + 1;
			} 
			else if (arg.toLowerCase().equals("--quick")) { container.isQuickSpecified = true;
				if ((i+1) < argNum) { container.quickFilePath = args[i+1]; } i += 1 + 1;
			}
			else if (arg.toLowerCase().equals("--imgqual")) { container.isImgqualSpecified = true;
				if ((i+1) < argNum) { container.imgqualText = args[i+1]; } i += 1 + 1;
			}
			else { container.dataFilePathList.add(args[i]); i += 0 + 1; } // とりあえずこれに入れておいて内容が正しいか後で調べる
		}
		
		return container;
	}

	// 指定項目の指定漏れ（オプションの次に値の指定が必要なものでそれがないなど…）を調べる、エラーだったら適切なメッセージを出して終わる
	private void validateOptionValueExistances(ParsedCommandContainer commands) {
		
		// The checks run in order, and the first failure exits with code 2, so at most one message
		// is shown per run.
		if (commands.isDirSpecified && commands.dirPath == null) {
			if (isJapanese) { err("「 --dir 」の直後に、カレントディレクトリのパスを指定してください。"); }
			else { err("Just after \"--dir\", please specify the path of the current directory."); }
			exit(2);
		}

		// The conflict is reported before any missing value. So "--config a.ini --quick" fails on
		// the combination, not on the absent quick file.
		if (commands.isConfigSpecified && commands.isQuickSpecified) {
			if (isJapanese) { err("「 --config 」と「 --quick 」は併用できません。"); }
			else { err("Cannot specify both \"--config\" and \"--quick\"."); }
			exit(2);
		}
		if (commands.isConfigSpecified && commands.configFilePath == null) {
			if (isJapanese) { err("「 --config 」の直後に、設定ファイルを指定してください。"); }
			else { err("Just after \"--config\", please specify the configuration file to be loaded."); }
			exit(2);
		}
		if (commands.isQuickSpecified && commands.quickFilePath == null) {
			if (isJapanese) { err("「 --quick 」の直後に、クイック設定フォルダ内の設定ファイルを指定してください。"); }
			else { err("Just after \"--quick\", please specify the configuration file (in quick-setting folder) to be loaded."); }
			exit(2);
		}
		
		if (commands.isSaveimgSpecified && commands.saveimgFilePath == null) {
			if (isJapanese) { err("「 --saveimg 」の直後に、出力する画像ファイルを指定してください。"); }
			else { err("Just after \"--saveimg\", please specify the image file to be saved."); }
			exit(2);
		}
		
		// Only presence is checked here. Whether the text is a number in range is decided during
		// validation.
		if (commands.isImgqualSpecified && commands.imgqualText == null) {
			if (isJapanese) { err("「 --imgqual 」の直後に、出力画像の品質を、0.0 から 1.0 (または 1.0 から 100.0)の範囲で指定してください。"); }
			else { err("Just after \"--imgqual\", please specify the quality of the saved image file from 0.0 to 1.0 (or from 1.0 to 100.0).");}
			exit(2);
		}
		
	}
	
	// ファイルの正規化パスを取得する（取得に失敗した場合は絶対パスを返す）
	private String getNormalizedFilePath(File file) {

		String normalizedPath = null;

		try {
			// A canonical path resolves "." and ".." and symbolic links. If that throws
			// IOException, the method falls back to a path that is not simplified.
			normalizedPath = file.getCanonicalPath();

		} catch (IOException e) {

			// An absolute path is returned as given, and a relative one is prefixed with the
			// working directory. For example, "a/../b.csv" keeps its ".." segment.
			if(file.isAbsolute()) {
				normalizedPath = file.getPath();
			} else { 
				normalizedPath = file.getAbsolutePath();
			}
		}
		return normalizedPath;
	}
	
	
	// 指定項目の値の有効性（存在しないファイルが指定された、など）を調べる、エラーだったら適切なメッセージを出して終わる
	// 同時に、ここで正しいと判定できた項目については絶対パス化も実施する
	private void validateAndSupplementOptionValues(ParsedCommandContainer commands) {
		
		File dirFile = null; // --dir の指定がある場合のみ設定される、相対パスの基準ディレクトリ
		if (commands.isDirSpecified) {
			// Only that it is a directory is checked here, and the stored path is normalised. dirFile
			// itself is kept unnormalised as the base for relative paths below.
			dirFile = new File(commands.dirPath);
			// --dir の対象が正しいかチェック
			if (dirFile.isDirectory()) {
				commands.dirPath = this.getNormalizedFilePath(dirFile);
			} else {
				if (isJapanese) { err("「 --dir 」に指定されたパスが存在しないか、使用可能なフォルダ（ディレクトリ）ではありません: " + dirFile.getPath()); }
				else { err("The path specified to \"--dir\" does not exist, or is not available folder (directory): " + dirFile.getPath()); }
				exit(2); // 不正な引数でアプリを終了
			}
		}

		// Config（設定ファイル）の指定があるなら、その設定ファイルが存在するか、そして-始まりの紛らわしい指定になっていないかを確認する
		if (commands.isConfigSpecified) {
			if (commands.configFilePath.startsWith("-")) { // オプション指定に紛らわしいファイルを弾く
				if (isJapanese) { err("コマンドラインモードでは、「-」で始まるファイル名はオプション名との区別が紛らわしいため、指定できません: "
						+ commands.configFilePath + EOL + "(このメッセージが不可解な場合、ファイルの指定が抜けていて、次のオプション名がファイル指定と誤認識されているかもしれません。)"); }
				else { err("In command-line mode, cannot specify the file of which name starts with \"-\", because it is confusing with an option name: "
						+ commands.configFilePath + EOL + "(If this message is strange for you, probably you forgot to specify a file so the next option name is regarded as a file name.)"); }
				exit(2); // 不正な引数でアプリを終了	
			}
			File configFile = new File(commands.configFilePath);
			// A relative config path is joined onto --dir. Absolute paths, and any path when --dir
			// is absent, stay relative to the working directory. For example, "--dir data --config
			// c.ini" checks data/c.ini.
			if (!configFile.isAbsolute() && dirFile != null) {
				configFile = new File(dirFile, commands.configFilePath);
			}
			
			if (configFile.exists()) {
				// The normalised path replaces the raw text, so processCommands opens exactly the
				// file that was checked here.
				commands.configFilePath = this.getNormalizedFilePath(configFile); 
			} else {
				if (isJapanese) { err("「 --config 」に指定されたファイルが見つかりません: " + configFile.getPath()); }
				else { err("The config file specified to \"--config\" does not exist: " + configFile.getPath()); }
				exit(2); // 不正な引数でアプリを終了	
			}
		
		}

		// Quick（設定ファイル）の指定があるなら、その設定ファイルが存在するか、そして-始まりの紛らわしい指定になっていないかを確認する
		// (基準パスは BeldavoGraph2DQuickSetting フォルダになる)
		if (commands.isQuickSpecified) {
			if (commands.quickFilePath.startsWith("-")) { // オプション指定に紛らわしいファイルを弾く
				if (isJapanese) { err("コマンドラインモードでは、「-」で始まるファイル名はオプション名との区別が紛らわしいため、指定できません: "
						+ commands.quickFilePath + EOL + "(このメッセージが不可解な場合、ファイルの指定が抜けていて、次のオプション名がファイル指定と誤認識されているかもしれません。)"); }
				else { err("In command-line mode, cannot specify the file of which name starts with \"-\", because it is confusing with an option name: "
						+ commands.quickFilePath + EOL + "(If this message is strange for you, probably you forgot to specify a file so the next option name is regarded as a file name.)"); }
				exit(2); // 不正な引数でアプリを終了	
			}
			
			File quickSettingDir = new File("BeldavoGraph2DQuickSetting");
			// Quick files are always resolved under BeldavoGraph2DQuickSetting relative to the
			// working directory. --dir is not applied here, unlike --config, --saveimg and data
			// files.
			File quickFile = new File(quickSettingDir, commands.quickFilePath);
			// Only existence is checked. A "-" check like the one above runs first, so a missing
			// value that swallowed the next option never reaches this point.
			if (quickFile.exists()) {
				commands.quickFilePath = this.getNormalizedFilePath(quickFile); 
			} else {
				if (isJapanese) { err("「 --quick 」に指定されたファイルが見つかりません: " + quickFile.getPath()); }
				else { err("The config file specified to \"--quick\" does not exist: " + quickFile.getPath()); }
				exit(2); // 不正な引数でアプリを終了	
			}
			
		}
		
		// Saveimgオプションで指定したファイルが存在し --overwrite 指定がないなら、上書きしてよいか確認をとります。
		if (commands.isSaveimgSpecified) {
			
			if (commands.saveimgFilePath.startsWith("-")) { // オプション指定に紛らわしいファイルを弾く
				if (isJapanese) { err("コマンドラインモードでは、「-」で始まるファイル名はオプション名との区別が紛らわしいため、指定できません: "
						+ commands.saveimgFilePath + EOL + "(このメッセージが不可解な場合、ファイルの指定が抜けていて、次のオプション名がファイル指定と誤認識されているかもしれません。)"); }
				else { err("In command-line mode, cannot specify the file of which name starts with \"-\", because it is confusing with an option name: "
						+ commands.saveimgFilePath + EOL + "(If this message is strange for you, probably you forgot to specify a file so the next option name is regarded as a file name.)"); }
				exit(2); // 不正な引数でアプリを終了	
			}
			
			// Unlike configuration and data files, the image file does not have to exist yet. It
			// is only resolved against --dir and normalised.
			File imageFile = new File(commands.saveimgFilePath);
			if (!imageFile.isAbsolute() && dirFile != null) {
				imageFile = new File(dirFile, commands.saveimgFilePath);
			}
			commands.saveimgFilePath = this.getNormalizedFilePath(imageFile); // ファイルが存在していても無くても、ここで絶対/正規化パスにする

			// --overwriteの指定が無かった場合のみ上書きするか尋ねる
			if (imageFile.exists() && !commands.isOverwriteSpecified) {

				// The prompt appears only when the target exists and --overwrite is absent. It
				// runs during validation, before any loading, so refusing ends the run without
				// work being done.
				if (isJapanese) {
					System.out.print(EOL + "「 --saveimg 」対象の以下のファイルは、既に存在します: " + commands.saveimgFilePath + EOL
							+ EOL + "このファイルを上書きしますか？ yes か no、または y か n を入力:");
				} else {
					System.out.print(EOL + "The file specified to \"--saveimg\" option is already exists." + EOL
							+ commands.saveimgFilePath + EOL
							+ EOL + " Do you overwrite this file? Please answer yes/no, or y/n:");
				}

				// One line is read from standard input, lowercased and trimmed, so " Y " is
				// accepted. Any other answer, including an empty line, exits with code 2.
				String answer = new Scanner(System.in).nextLine().toLowerCase().trim();

				if (!answer.equals("yes") && !answer.equals("y")) {
					if (isJapanese) { err("ファイルの上書きが拒否されました。"); }
					else { err("Overwriting the file has been denied."); }
					exit(2);
				}
			}
				
		}
		
		if (commands.isImgqualSpecified) {
			
			try {
				// Double.parseDouble ignores surrounding whitespace and accepts forms such as
				// "80", "0.8" or "8e1". Text like "80%" fails and exits with code 2.
				commands.imgqualRatio = Double.parseDouble(commands.imgqualText);
			} catch (NumberFormatException e) {
				if (isJapanese) { err("「 --imgqual 」の値が無効です。 0.0 から 1.0 (または 1.0 から 100.0)の範囲で、数値を指定してください。"); }
				else { err("The value specified to \"--imgqual\" is invalid. Please specify a numerical value from 0.0 to 1.0 (or from 1.0 to 100.0)."); }
				exit(2);
			}
	
			// One range of 0 to 100 covers both the fraction and the percent form, and nothing is
			// converted here. For example, 0.5 and 50 both pass and are stored unchanged, while -1
			// or 150 exit with code 2.
			if ((commands.imgqualRatio < 0.0) || (100.0 < commands.imgqualRatio)) {
				if (isJapanese) { err("「 --imgqual 」の値が無効です。 0.0 から 1.0 (または 1.0 から 100.0)の範囲で、数値を指定してください。"); }
				else { err("The value specified to \"--imgqual\" is invalid. Please specify a numerical value from 0.0 to 1.0 (or from 1.0 to 100.0)."); }
				exit(2);
			}
				
		}
		
		// 最後にデータファイルの有効性を確認する
		for (int i=0; i<commands.dataFilePathList.size(); i++) {
	
			// Data files are checked last and in command-line order, and the first bad one exits
			// with code 2. Each entry is replaced in place by its normalised path, so the list
			// keeps its order and length.
			String dataFilePath = commands.dataFilePathList.get(i);

			if (dataFilePath.startsWith("-")) { // オプション指定に紛らわしいファイルを弾く
				if (isJapanese) { err("コマンドラインモードでは、「-」で始まるファイル名はオプション名との区別が紛らわしいため、指定できません: "
						+ dataFilePath + EOL + "(このメッセージが不可解な場合、ファイルの指定が抜けていて、次のオプション名がファイル指定と誤認識されているかもしれません。)"); }
				else { err("In command-line mode, cannot specify the file of which name starts with \"-\", because it is confusing with an option name: "
						+ dataFilePath + EOL + "(If this message is strange for you, probably you forgot to specify a file so the next option name is regarded as a file name.)"); }
				exit(2); // 不正な引数でアプリを終了	
			}
			
			File dataFile = new File(dataFilePath);
			// This follows the same rule as --config: a relative data path is joined onto --dir
			// when one was given, otherwise it stays relative to the working directory.
			if (!dataFile.isAbsolute() && dirFile != null) {
				dataFile = new File(dirFile, dataFilePath);
			}
			if (dataFile.exists()) {
				commands.dataFilePathList.set(i, this.getNormalizedFilePath(dataFile));
			} else {
				if (isJapanese) { err("指定されたデータファイルが見つかりません: " + dataFile.getPath()); }
				else { err("The specified data file does not exist: " + dataFile.getPath()); }
				exit(2); // 不正な引数でアプリを終了
			}
		}	
	}

}
