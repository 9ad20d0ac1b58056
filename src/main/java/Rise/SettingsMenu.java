/*
 * Builds the options screens on the MIDP display and saves what the user picks there. The
 * constructor shows an implicit list, and commandAction opens the form for the picked index. On
 * the notification, picture, connection and font forms, Back copies the form's values into
 * MsnRise, Beeper or ScreenController fields, writes them to record stores, then calls
 * restoreScreen. The formatChoice field is rebuilt by the picture, connection and font forms, so
 * each Back handler reads the group of the form it came from. Each save deletes a record store and
 * writes one string back into it.
 */
package Rise;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

public final class SettingsMenu
	implements CommandListener
{

/**
 * These gauges are static and hold the controls of the last notifications or picture form built.
 * saveNotifications and the picture Back handler read their values.
 */
static Gauge volumeGauge;
static Gauge durationGauge;
static Gauge toneGauge;
static Gauge pictureSizeGauge;
Gauge vibrateGauge;
Gauge flashGauge;
List optionsList;
Form pictureFormatForm;
Form extraForm;
Form aboutForm;
Form helpForm;
Form pingTimeForm;
Form fontForm;
Form notificationsForm;
private Command exitCommand;
private Command backCommand;
private Display display;
/**
 * Shared by three forms: the picture form's encodings, the connection form's ping times and the
 * font form's sizes. Each show method replaces it with a new group.
 */
private ChoiceGroup formatChoice;
private ChoiceGroup pictureSizeChoice;
private ChoiceGroup cameraChoice;
private ChoiceGroup animationChoice;
Font font;
MsnRise midlet;

/**
 * Building the menu also displays it, so constructing a SettingsMenu switches the screen to the
 * options list.
 */
public SettingsMenu(MsnRise ui)
{
	midlet = ui;
	exitCommand = new Command(MsnRise.translate("Exit"), Command.EXIT, 1);
	backCommand = new Command(MsnRise.translate("Back"), Command.BACK, 1);
	font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	display = Display.getDisplay(ui);
	// The list is IMPLICIT, so picking an entry raises List.SELECT_COMMAND, which commandAction
	// dispatches by index.
	optionsList = new List(MsnRise.translate("Options"), List.IMPLICIT);
	// The order of these entries is the index order that commandAction switches on. Adding or
	// moving an entry means changing both places.
	optionsList.append(MsnRise.translate("Notifications"), null);
	optionsList.append(MsnRise.translate("Picture Format"), null);
	optionsList.append(MsnRise.translate("Voice Format"), null);
	optionsList.append(MsnRise.translate("Connection"), null);
	optionsList.append(MsnRise.translate("Font"), null);
	optionsList.append(MsnRise.translate("Help"), null);
	optionsList.append(MsnRise.translate("About"), null);
	optionsList.append(MsnRise.translate("Select Language"), null);
	optionsList.addCommand(backCommand);
	optionsList.setCommandListener(this);
	display.setCurrent(optionsList);
}

/**
 * Each gauge starts from the current setting. Vibrate, flash, volume and duration range from 0 to
 * 10, and tone from 0 to 24; saveNotifications reads them back when Back is pressed.
 */
private void showNotifications()
{
	notificationsForm = new Form(MsnRise.translate("Notifications"));
	vibrateGauge = new Gauge(MsnRise.translate("Vibrate"), true, 10, midlet.vibrateToneLevel);
	flashGauge = new Gauge(MsnRise.translate("FlashBacklight"), true, 10, midlet.flashBacklight);
	volumeGauge = new Gauge(MsnRise.translate("Volume"), true, 10, Beeper.volume);
	durationGauge = new Gauge(MsnRise.translate("Duration"), true, 10, Beeper.duration);
	toneGauge = new Gauge(MsnRise.translate("Tone"), true, 24, Beeper.note);
	notificationsForm.append(vibrateGauge);
	notificationsForm.append(flashGauge);
	notificationsForm.append(new StringItem(MsnRise.translate("Sound Options"), ""));
	notificationsForm.append(volumeGauge);
	notificationsForm.append(durationGauge);
	notificationsForm.append(toneGauge);
	notificationsForm.addCommand(backCommand);
	notificationsForm.setCommandListener(this);
	display.setCurrent(notificationsForm);
}


private void showPictureFormat()
{
	boolean sizeSelected = true;
	// The size gauge counts width in steps of 20 pixels. Without "width" in imageOptions, the
	// gauge starts at 6 and the size box is unticked.
	int i = 6;
	if(ScreenController.imageOptions.indexOf("width") != -1)
	{
		// The text between "width=" and "&height" is the width. For
		// "encoding=jpeg&width=160&height=120" it is "160", so the gauge value is 8. If
		// imageOptions holds "width", it must also hold "&height" after it, or substring throws.
		i = Integer.parseInt(ScreenController.imageOptions.substring(ScreenController.imageOptions.indexOf("width") + 6, ScreenController.imageOptions.indexOf("&height")));
		i /= 20;
	} else
	{
		sizeSelected = false;
	}
	pictureFormatForm = new Form(MsnRise.translate("Picture Format"));
	pictureSizeGauge = new Gauge(MsnRise.translate("Picture Size"), true, 20, i);
	// A MULTIPLE group gives a single Yes checkbox here.
	pictureSizeChoice = new ChoiceGroup(MsnRise.translate("Picture Size"), Choice.MULTIPLE);
	pictureSizeChoice.append(MsnRise.translate("Yes"), null);
	pictureSizeChoice.setSelectedIndex(0, sizeSelected);
	cameraChoice = new ChoiceGroup(MsnRise.translate("Use second camera"), Choice.MULTIPLE);
	cameraChoice.append(MsnRise.translate("Yes"), null);
	cameraChoice.setSelectedIndex(0, midlet.useSecondCamera);
	// The group is EXCLUSIVE, so exactly one encoding can be picked.
	formatChoice = new ChoiceGroup(MsnRise.translate("Picture Format"), Choice.EXCLUSIVE);
	formatChoice.setFitPolicy(Choice.TEXT_WRAP_ON);
	// The device lists its snapshot encodings separated by spaces. If none are reported, the group
	// stays empty and the Back handler falls back to its default.
	String s = System.getProperty("video.snapshot.encodings");
	System.out.println((new StringBuffer()).append("video.snapshot.encodings :").append(s).toString());
	if(s != null)
	{
		// When no listed encoding contains "jp", "encoding=jpeg" is offered first anyway.
		if(s.indexOf("jp") == -1)
			formatChoice.append("encoding=jpeg", null);
		// Each pass appends the text before the first space and keeps the rest. For "encoding=png
		// encoding=jpeg" it appends "encoding=png", and the last token is appended after the loop.
		for(String s1 = null; s.indexOf(" ") != -1; s = s.substring(s.indexOf(" ")).trim())
		{
			s1 = s.substring(0, s.indexOf(" ")).trim();
			System.out.println((new StringBuffer()).append(".=  ::").append(s1).toString());
			formatChoice.append(s1, null);
		}

		System.out.println((new StringBuffer()).append(".=  ::").append(s).toString());
		formatChoice.append(s, null);
		for(int j=0;j<formatChoice.size();j++)
			formatChoice.setFont(j,font);
	}
	pictureFormatForm.append(pictureSizeGauge);
	pictureFormatForm.append(pictureSizeChoice);
	pictureFormatForm.append(cameraChoice);
	pictureFormatForm.append(formatChoice);
	pictureFormatForm.append((new StringBuffer()).append(MsnRise.translate("Supported")).append("=").append(System.getProperty("video.snapshot.encodings")).toString());
	pictureFormatForm.addCommand(backCommand);
	pictureFormatForm.setCommandListener(this);
	display.setCurrent(pictureFormatForm);
}


private void showVoiceFormat()
{
	midlet.session.showVoiceFormatForm();
}


private void saveNotifications()
{
	// The gauge values go into the live settings first, so they take effect before the stores are
	// rewritten.
	midlet.vibrateToneLevel = vibrateGauge.getValue();
	midlet.flashBacklight = flashGauge.getValue();
	Beeper.volume = volumeGauge.getValue();
	Beeper.duration = durationGauge.getValue();
	Beeper.note = toneGauge.getValue();
	RecordStoreManager rsm;
	(rsm = new RecordStoreManager()).deleteStore("vibrate");
	rsm.open("vibrate");
	rsm.addString((new StringBuffer()).append(midlet.vibrateToneLevel).append("").toString());
	rsm.close();
	(rsm = new RecordStoreManager()).deleteStore("flashBacklight");
	rsm.open("flashBacklight");
	rsm.addString((new StringBuffer()).append(midlet.flashBacklight).append("").toString());
	rsm.close();
	(rsm = new RecordStoreManager()).deleteStore("ses");
	rsm.open("ses");
	// The sound store keeps all three Beeper values in one string. Note 12, duration 5 and volume
	// 7 give "ton12dur5vol7".
	rsm.addString((new StringBuffer()).append("ton").append(Beeper.note).append("dur").append(Beeper.duration).append("vol").append(Beeper.volume).toString());
	rsm.close();
}


/**
 * Stores the imageOptions string and the camera flag as "true" or "false". The picture Back
 * handler sets both before calling this.
 */
private void savePictureFormat()
{
	RecordStoreManager rsm;
	(rsm = new RecordStoreManager()).deleteStore("resimcek");
	rsm.open("resimcek");
	rsm.addString(ScreenController.imageOptions);
	rsm.close();
	(rsm = new RecordStoreManager()).deleteStore("usesecondcamera");
	rsm.open("usesecondcamera");
	if(midlet.useSecondCamera)
		rsm.addString("true");
	else
		rsm.addString("false");
	rsm.close();
}



/**
 * Stores the font size constant as decimal text and the animation flag as "true" or "false", both
 * already set by the font Back handler.
 */
private void saveFont()
{
	RecordStoreManager rsm;
	(rsm = new RecordStoreManager()).deleteStore("fontsize");
	rsm.open("fontsize");
	rsm.addString((new StringBuffer()).append(MsnRise.fontSize).append("").toString());
	rsm.close();
	(rsm = new RecordStoreManager()).deleteStore("useSlidingScreens");
	rsm.open("useSlidingScreens");
	if(midlet.useSlidingScreens)
		rsm.addString("true");
	else
		rsm.addString("false");
	rsm.close();
}


/**
 * Stores the current ping interval as decimal text in its own store.
 */
private static  void savePingTime()
{
	RecordStoreManager rsm;
	(rsm = new RecordStoreManager()).deleteStore("pingtime");
	rsm.open("pingtime");
	rsm.addString((new StringBuffer()).append(MsnRise.pingInterval).append("").toString());
	rsm.close();
}


/**
 * The first three Back checks do not return. The later checks test other displayables or commands,
 * so no second branch acts on the same event.
 */
public final void commandAction(Command command, Displayable displayable)
{
	if(command == backCommand && displayable == optionsList)
		midlet.restoreScreen();
	
	if(command == backCommand && (displayable == helpForm || displayable == aboutForm))
		midlet.restoreScreen();
	
	if(command == backCommand && displayable == notificationsForm)
	{
		saveNotifications();
		midlet.restoreScreen();
	}
	if(command == exitCommand)
	{
		midlet.notifyDestroyed();
		return;
	}
	if(command == List.SELECT_COMMAND)
	{
		// SELECT_COMMAND is raised by the implicit options list, so the current screen is cast to
		// List to read the picked index.
		switch(((List)display.getCurrent()).getSelectedIndex())
		{
		case 0:
			showNotifications();
			break;

		case 1:
			showPictureFormat();
			break;

		case 2:
			showVoiceFormat();
			break;

		case 3:
			showConnection();
			break;

		case 4:
			showFontSize();
			break;

		case 5:
			showHelp();
			break;

		case 6:
			showAbout();
			break;

		case 7:
			selectLanguage();
			break;

		default:
			System.out.println("sorun var play 12  den biri degil");
			break;
		}
		return;
	}
	// The stored option string is the chosen encoding, plus the gauge size when the size box is
	// ticked. Gauge 8 gives width 160 and height 160*3/4 = 120, for
	// "encoding=jpeg&width=160&height=120". Any exception, such as getString on index -1 when the
	// group is empty, resets the options to the JPEG 120 by 90 default.
	if(command == backCommand && displayable == pictureFormatForm)
	{
		try
		{
			String s = formatChoice.getString(formatChoice.getSelectedIndex());
			if(cameraChoice.isSelected(0))
				midlet.useSecondCamera = true;
			else
				midlet.useSecondCamera = false;
			String s1 = "";
			int i = pictureSizeGauge.getValue() * 20;
			if(pictureSizeChoice.isSelected(0))
				s1 = (new StringBuffer()).append("&width=").append(i).append("&height=").append(i * 3 / 4).toString();
			ScreenController.imageOptions = (new StringBuffer()).append(s).append(s1).toString();
			System.out.println((new StringBuffer()).append("Kamera.rsmformati  ").append(ScreenController.imageOptions).toString());
		}
		catch(Exception _ex)
		{
			ScreenController.imageOptions = "encoding=jpeg&width=120&height=90";
		}
		savePictureFormat();
		midlet.restoreScreen();
		return;
	}
	if(command == backCommand && displayable == extraForm)
	{
		midlet.restoreScreen();
		return;
	}
	if(command == backCommand && displayable == pingTimeForm)
	{
		try
		{
			// The picked entry, such as "5 minute", is passed to getToken with 1 and the result is
			// parsed as the interval. Any failure sets the interval to 4.
			String s2 = formatChoice.getString(formatChoice.getSelectedIndex());
			System.out.println((new StringBuffer()).append("default secildi ").append(s2).toString());
			MsnRise.pingInterval = Integer.parseInt(midlet.getToken(s2, 1));
			System.out.println((new StringBuffer()).append("MsnRise.ConnectionPingTime ").append(MsnRise.pingInterval).toString());
		}
		catch(Exception _ex)
		{
			MsnRise.pingInterval = 4;
		}
		savePingTime();
		midlet.restoreScreen();
		return;
	}
	if(command == backCommand && displayable == fontForm)
	{
		// The animation flag and font size are set before the chat view is resized. A resize
		// failure is only logged, so the setting is still saved.
		if(animationChoice.isSelected(0))
			midlet.useSlidingScreens = true;
		else
			midlet.useSlidingScreens = false;
		try
		{
			// Index to Font size constant, the reverse of the mapping in showFontSize.
			switch(formatChoice.getSelectedIndex())
			{
			case 0:
				MsnRise.fontSize = Font.SIZE_SMALL;
				break;

			case 1:
				MsnRise.fontSize = Font.SIZE_MEDIUM;
				break;

			case 2:
				MsnRise.fontSize = Font.SIZE_LARGE;
				break;

			default:
				System.out.println("sorun var ffont da  den biri degil");
				break;
			}
		}
		catch(Exception _ex)
		{
			MsnRise.fontSize = Font.SIZE_SMALL;
		}
		try
		{
			// Resizing the images and setting needsLayout are the steps this handler takes so the
			// chat view uses the new font size.
			midlet.session.chatView.resizeImages();
			midlet.session.chatView.needsLayout = true;//yenileek su lisst
		}
		catch(Exception e)
		{
			System.out.println((new StringBuffer()).append("sorun var ffont da resizeall da ").append(e).toString());
		}
		saveFont();
		midlet.restoreScreen();
	}
}


/**
 * The help text is one string of translated sentences, each starting with "**" and ending with a
 * period.
 */
private void showHelp()
{
	helpForm = new Form("Yardım");
	helpForm.append((new StringBuffer()).append("**").append(MsnRise.translate("You can use 5 key on games and to select text,voice,picture")).append(".\n**").append(MsnRise.translate("To invite someone by sms select Invite")).append(".\n**").append(MsnRise.translate("For smsStart program must start once and allowed")).append(".\n**").append(MsnRise.translate("In picture view press * to save")).append(".\n**").append(MsnRise.translate("If supported bu phone press # to save to phone folder")).append(".\n**").append(MsnRise.translate("To play voice message phones sound should active")).append(".\n**").append(MsnRise.translate("For image jpeg,for voice amr is ideal for capturing")).append(".\n**").append(MsnRise.translate("Becouse of the 'behind nat' problem you may not send picture to another operator")).toString());
	helpForm.addCommand(backCommand);
	helpForm.setCommandListener(this);
	display.setCurrent(helpForm);
}


/**
 * A fixed text form; Back on it only restores the previous screen.
 */
private void showAbout()
{
	aboutForm = new Form((new StringBuffer()).append("Hakkı"+'n').append('d').append('a').toString());
	aboutForm.append((new StringBuffer()).append("MsnRise 0.99\nCopyright © Ozan Tester ").append(MsnRise.translate("All Rights Reserved")).append(".\n").append("Program,").append(MsnRise.translate("graphics")).append(" :Ozan Tester\n").append(MsnRise.translate("for more info and programs")).append("\n www.vendor.example \n").append("contact@vendor.example\n").append(MsnRise.translate("Thanks for  Jordan Q Sample for MD5 algorithm")).append(".\n").append(MsnRise.translate("MD5 library is copyright Jordan Q. Sample and others")).append(".").append("This application is not affiliated with  Microsoft Corporation.\n").append("MSN is a trademark of Microsoft Corporation.").toString());
	aboutForm.addCommand(backCommand);
	aboutForm.setCommandListener(this);
	display.setCurrent(aboutForm);
}


/**
 * Only deletes the "Language" store and asks for a restart; it does not reload any text itself.
 */
private void selectLanguage()
{
	RecordStoreManager rsm;
	(rsm = new RecordStoreManager()).deleteStore("Language");
	midlet.session.showInfo("Restart to complete language select.Dil seçimini yapmak için tekrar başlatın", 2);
	midlet.restoreScreen();
}


/**
 * Offers seven fixed ping intervals and preselects the entry matching MsnRise.pingInterval. A
 * value outside the list, such as the fallback 4, keeps the group's default selection.
 */
private void showConnection()
{
	pingTimeForm = new Form(MsnRise.translate("Connection"));
	formatChoice = new ChoiceGroup(MsnRise.translate("Ping Time"), Choice.EXCLUSIVE);
	formatChoice.append((new StringBuffer()).append("2 ").append(MsnRise.translate("minute")).toString(), null);
	formatChoice.append((new StringBuffer()).append("3 ").append(MsnRise.translate("minute")).toString(), null);
	formatChoice.append((new StringBuffer()).append("5 ").append(MsnRise.translate("minute")).toString(), null);
	formatChoice.append((new StringBuffer()).append("9 ").append(MsnRise.translate("minute")).toString(), null);
	formatChoice.append((new StringBuffer()).append("15 ").append(MsnRise.translate("minute")).toString(), null);
	formatChoice.append((new StringBuffer()).append("30 ").append(MsnRise.translate("minute")).toString(), null);
	formatChoice.append((new StringBuffer()).append("100 ").append(MsnRise.translate("minute")).toString(), null);
	switch(MsnRise.pingInterval)
	{
	case 2:
		formatChoice.setSelectedIndex(0, true);
		break;

	case 3:
		formatChoice.setSelectedIndex(1, true);
		break;

	case 5:
		formatChoice.setSelectedIndex(2, true);
		break;

	case 9:
		formatChoice.setSelectedIndex(3, true);
		break;

	case 15:
		formatChoice.setSelectedIndex(4, true);
		break;

	case 30:
		formatChoice.setSelectedIndex(5, true);
		break;

	case 100:
		formatChoice.setSelectedIndex(6, true);
		break;

	default:
		System.out.println("sorun var MsnRise.ConnectionPingTime cg.setSelectedIndex");
		break;
	}
	pingTimeForm.append(formatChoice);
	pingTimeForm.addCommand(backCommand);
	pingTimeForm.setCommandListener(this);
	display.setCurrent(pingTimeForm);
}


/**
 * Preselects the entry for MsnRise.fontSize; the font Back handler maps the index back to the size
 * constant.
 */
private void showFontSize()
{
	animationChoice = new ChoiceGroup(MsnRise.translate("Use Animations"), Choice.MULTIPLE);
	animationChoice.append(MsnRise.translate("Yes"), null);
	animationChoice.setSelectedIndex(0, midlet.useSlidingScreens);
	fontForm = new Form(MsnRise.translate("Connection"));
	formatChoice = new ChoiceGroup(MsnRise.translate("Font Size"), Choice.EXCLUSIVE);
	formatChoice.append(MsnRise.translate("Small"), null);
	formatChoice.append(MsnRise.translate("Medium"), null);
	formatChoice.append(MsnRise.translate("Large"), null);
	System.out.println((new StringBuffer()).append("MsnRise.FontSize").append(MsnRise.fontSize).toString());
	System.out.println("Font.SIZE_SMALL8");
	System.out.println("Font.SIZE_MEDIUM0");
	System.out.println("Font.SIZE_LARGE16");
	switch(MsnRise.fontSize)
	{
	case Font.SIZE_MEDIUM:
		formatChoice.setSelectedIndex(1, true);
		break;

	case Font.SIZE_SMALL:
		formatChoice.setSelectedIndex(0, true);
		break;

	case Font.SIZE_LARGE:
		formatChoice.setSelectedIndex(2, true);
		break;

	default:
		System.out.println("sorun var MsnRise.FontSize cg.setSelectedIndex");
		break;
	}
	fontForm.append(animationChoice);
	fontForm.append(formatChoice);
	fontForm.addCommand(backCommand);
	fontForm.setCommandListener(this);
	display.setCurrent(fontForm);
}



}
